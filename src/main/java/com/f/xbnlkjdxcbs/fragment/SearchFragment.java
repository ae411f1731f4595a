/*
 * Filters the book list passed in the arguments under "books" by book name, both while the user
 * types and when the keyboard search key or Enter is pressed, and shows the matches in a list. The
 * list's adapter is built over the same searchlist instance that search() clears and refills in
 * place, so notifyDataSetChanged() is enough to redraw it. The fragment must sit inside a
 * BookShelfFragment, which receives the back click and is passed to the adapter. The keyboard is
 * raised on every resume.
 */
package com.f.xbnlkjdxcbs.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.adapter.BookShelfListAdapter;
import com.f.xbnlkjdxcbs.entities.ShelfBook;
import com.f.xbnlkjdxcbs.fragment.tab.BookShelfFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架列表中搜索界面的Fragment
 */
public class SearchFragment extends Fragment implements OnClickListener {

	private BookShelfListAdapter bookShelfAdapter; // 适配器
	private ArrayList<ShelfBook> bookList; // 书架的图书集合
	/**
	 * This exact instance is handed to the adapter in initUI. Replacing it instead of mutating it
	 * would leave the adapter showing the old list.
	 */
	private List<ShelfBook> searchlist = new ArrayList<ShelfBook>(); // 搜索的图书集合
	private ListView lv; // 如果有搜索结果要显示的需要更改的lv
	private ImageView clean; // 清空按钮
	private ImageButton back; // 返回按钮
	private EditText search_et; // 输入框
	private View rootView; // 根布局
	private TextView noData; // 未搜索到相关图书
	private BookShelfFragment bookShelfFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null here. If the "books" key is missing, bookList stays null
		// and search() does nothing.
		bookList = getArguments().getParcelableArrayList("books");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.searchfragment, container, false);
		// onDestroyView nulls bookList, and onCreate does not run again when only the view is
		// rebuilt, so the list is re-read here.
		if (bookList == null) {
			bookList = getArguments().getParcelableArrayList("books");
		}

		initUI();

		return rootView;
	}

	@SuppressWarnings("deprecation")
	private void initUI() {
		back = (ImageButton) rootView.findViewById(R.id.searchlocalback); // 返回按钮
		back.setOnClickListener(this);

		clean = (ImageView) rootView.findViewById(R.id.et_clean); // 清空输入框按钮
		noData = (TextView) rootView.findViewById(R.id.no_result);
		clean.setOnClickListener(this);

		lv = (ListView) rootView.findViewById(R.id.search_list);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});

		search_et = (EditText) rootView.findViewById(R.id.search_et); // 输入框
		search_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// With text the list gets a white background. When the field is emptied it turns
				// transparent and the clear button hides.
				if (s.length() > 0) { // 输入的s.length()为0时，没有内容 ，背景透明
					clean.setVisibility(View.VISIBLE);
					lv.setBackgroundResource(R.color.white);
				} else {
					clean.setVisibility(View.GONE);
					lv.setBackgroundResource(R.color.searchbgtransparent);
				}
				// Runs on every edit, including clearing, so an empty field empties the results.
				search(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// 监听软键盘搜索事件
		search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME actions usually arrive with a null event, so the null check guards the
				// Enter-key test.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode())) {
					// 先隐藏键盘
					((InputMethodManager) search_et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity()
							.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// 去搜索
					search(search_et.getText().toString().trim());
					return true;
				}
				return false;
			}
		});

		// Throws ClassCastException if the parent fragment is not a BookShelfFragment.
		bookShelfFragment = (BookShelfFragment) getParentFragment();
		bookShelfAdapter = new BookShelfListAdapter(getActivity(), searchlist, bookShelfFragment);
		lv.setAdapter(bookShelfAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		showSoftInput();
	}

	/**
	 * 按输入的文字筛选书架中的图书并显示结果
	 * 
	 * @param s
	 */
	private void search(CharSequence s) {
		// Leaves noData and the adapter untouched when there is no source list.
		if (bookList == null) {
			return;
		}
		searchlist.clear();
		// TextUtil.isEmpty(null)会返回true
		if (TextUtils.isEmpty(s)) {
		} else {
			for (int i = 0; i < bookList.size(); i++) {
				ShelfBook book = bookList.get(i);
				// Case-sensitive substring match: a name "Java入门" matches "va" but not "JAVA".
				if (book.getBookName().contains(s)) {
					searchlist.add(book);
				}
			}
		}
		// Empty input also yields zero matches, so noData becomes visible for an empty query.
		if (searchlist.size() == 0) {
			noData.setVisibility(View.VISIBLE);
		} else {
			noData.setVisibility(View.GONE);
		}
		bookShelfAdapter.notifyDataSetChanged();
	}

	/**
	 * 当销毁视图时，清理内存
	 */
	@SuppressWarnings("unused")
	@Override
	public void onDestroyView() {
		// Drops view references so the destroyed view hierarchy can be collected. searchlist and
		// noData are kept.
		rootView = null;
		back = null;
		search_et = null;
		clean = null;
		lv = null;

		bookShelfAdapter = null;
		bookList = null;

		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchlocalback: // 返回按钮
			bookShelfFragment.onBackClick();
			break;

		case R.id.et_clean: // 删除输入框文字
			// setText("") fires onTextChanged synchronously, which runs search() and shows noData.
			// The later GONE call then hides it again.
			search_et.setText("");
			if (searchlist.size() > 0) {
				searchlist.clear();
			}
			noData.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	/**
	 * 弹出软键盘
	 */
	private void showSoftInput() {
		((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(search_et, 1);
	}
}
