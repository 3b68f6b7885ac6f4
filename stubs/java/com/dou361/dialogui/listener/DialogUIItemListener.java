// Stand-in for DialogUI's DialogUIItemListener: a tap on a sheet line.
package com.dou361.dialogui.listener;

public abstract class DialogUIItemListener {
    public abstract void onItemClick(CharSequence text, int position);
}
