/*
 * Wraps the push SDK's alias call behind one shared instance: handleAction sets the bean's alias
 * with the given sequence number, but only when the bean's action is ACTION_SET and it is marked
 * as an alias action; any other bean is ignored.
 */
package com.jalvotec.jypt;

import android.content.Context;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;

/**
 * Sets the push alias through the push service.
 */
public class TagAliasOperatorHelper {

    public static final int ACTION_SET = 2;
    private static final TagAliasOperatorHelper INSTANCE = new TagAliasOperatorHelper();

    public static TagAliasOperatorHelper getInstance() {
        return INSTANCE;
    }

    public void handleAction(Context context, int sequence, TagAliasBean bean) {
        if (bean.action == ACTION_SET && bean.isAliasAction) {
            JPushInterface.setAlias(context, sequence, bean.alias);
        }
    }

    public static class TagAliasBean {
        int action;
        String alias;
        boolean isAliasAction;

        public TagAliasBean(int action, Set<String> tags, String alias, boolean isAliasAction) {
            this.action = action;
            this.alias = alias;
            this.isAliasAction = isAliasAction;
        }
    }
}
