package com.f.xbnlkjdxcbs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.utils.UserManager;

/**
 * 消息页面
 */
public class UserMessageActivity extends ActivityBase implements View.OnClickListener {

    private ImageButton back;
    private RelativeLayout friend;//好友动态
    private RelativeLayout chat;//话题动态
    private RelativeLayout borrow;//借阅提醒
    private RelativeLayout message;//消息通知
    private TextView num_b,num_f,num_c,num_m;
    private int borrowNum,friendNum,actionNum,messageNum;

    private boolean isShow = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usermessagefragment);
        initUI();
    }

    private void initUI() {
        back = (ImageButton)findViewById(R.id.usermessback);
        friend = (RelativeLayout)findViewById(R.id.layout_f);
        chat = (RelativeLayout)findViewById(R.id.layout_c);
        borrow = (RelativeLayout)findViewById(R.id.layout_b);
        message = (RelativeLayout)findViewById(R.id.layout_m);
        num_b = (TextView)findViewById(R.id.num_b);
        num_f = (TextView)findViewById(R.id.num_f);
        num_m = (TextView)findViewById(R.id.num_m);
        num_c = (TextView)findViewById(R.id.num_c);
        num_b.setVisibility(View.GONE);
        num_f.setVisibility(View.GONE);
        num_m.setVisibility(View.GONE);
        num_c.setVisibility(View.GONE);
        back.setOnClickListener(this);
        friend.setOnClickListener(this);
        borrow.setOnClickListener(this);
        message.setOnClickListener(this);
        chat.setOnClickListener(this);
        showNum();
    }

    private void showNum() {

        borrowNum = UserManager.currentUserInfo.getBorrowNum();
        friendNum = UserManager.currentUserInfo.getFriendNum();
        actionNum = UserManager.currentUserInfo.getActionNum();
        messageNum = UserManager.currentUserInfo.getMessageNum();
        if(borrowNum  > 0){
            num_b.setVisibility(View.VISIBLE);
            num_b.setText(""+borrowNum);
        }else {
            num_b.setVisibility(View.GONE);
        }

        if(friendNum  > 0){
            num_f.setVisibility(View.VISIBLE);
            num_f.setText(""+friendNum);
        }else {
            num_f.setVisibility(View.GONE);
        }

        if(actionNum   > 0){
            num_c.setVisibility(View.VISIBLE);
            num_c.setText(""+actionNum);
        }else {
            num_c.setVisibility(View.GONE);
        }

        if(messageNum  > 0){
            num_m.setVisibility(View.VISIBLE);
            num_m.setText(""+messageNum);
        }else {
            num_m.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.usermessback:
                onBackPressed();
                break;
            case R.id.layout_f:
                goFragment(2);
                break;
            case R.id.layout_c:
                goFragment(4);
                break;
        }
    }

    private void goFragment(int i) {
        switch (i){
            case 2:
                Intent intent2 = new Intent(UserMessageActivity.this,MessageFriendDetailActivity.class);
                intent2.putExtra("index",1);
                startActivity(intent2);
                break;

            case 4:
                Intent intent3 = new Intent(UserMessageActivity.this,MessageActionDetailActivity.class);
                intent3.putExtra("index",2);
                startActivity(intent3);
                break;
        }
    }

}
