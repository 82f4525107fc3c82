/*
 * Callback interface reporting current and maximum progress as ints.
 */
package com.netease.sixteenhours.view;

public interface OnProgressBarListener
{
    void onProgressChange(int curprocess, int maxprocess);
}
