/*
 * EditText subclass with no added behaviour; its only constructor takes layout attributes.
 */
package com.lorvalio.simple_space.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 自定义输入框（标题、描述）
 */
public class CustomEditText extends EditText {

    //布局文件中使用
    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
