/*
 * Serializable pair of a product id and a count, readable through getters only.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.io.Serializable;

public class OrderProductCountMeta implements Serializable {
    String id;
    int num;

    public String getId() {
        return id;
    }

    public int getNum() {
        return num;
    }

}
