/*
 * Contract for a factory that builds a new page holder object on each call.
 */
package com.netease.sixteenhours.banner;

public interface CBViewHolderCreator<Holder> {
    public Holder createHolder();
}
