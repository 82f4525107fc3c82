package com.netease.sixteenhours.entity;

/**
 * 密码输入监听。RegistTwoActivity only declares a field of this type and never creates or uses
 * one, so it has no members.
 */
public class PassWordTextChange {
}
