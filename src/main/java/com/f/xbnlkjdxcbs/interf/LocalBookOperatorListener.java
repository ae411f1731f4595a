package com.f.xbnlkjdxcbs.interf;

/**
 * 文件操作监听
 */
public interface LocalBookOperatorListener {
    /**
     * 文件操作开始
      */
    void onOperateBegin();

    /**
     * 文件操作结束
     */
    void onOperateComplete();

    /**
     * 文件操作中
     * @param position positon
     * @param count total
     */
    void onOperating(int position, int count);
}
