/*
 * Declares an empty class with no fields or methods.
 */
package com.dormevio.zhiyue.android.view.activity.order;

public class OrderTypesLoader {

}
