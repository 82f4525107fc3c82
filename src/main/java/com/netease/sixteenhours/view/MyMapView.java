/*
 * Declares a view-package class with no fields or methods.
 */
package com.netease.sixteenhours.view;

public class MyMapView
{
}
