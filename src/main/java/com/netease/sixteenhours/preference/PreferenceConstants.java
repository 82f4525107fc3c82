package com.netease.sixteenhours.preference;

/**
 * preference used name
 */
public class PreferenceConstants {

}
