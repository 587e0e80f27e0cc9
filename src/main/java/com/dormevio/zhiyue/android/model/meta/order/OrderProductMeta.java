/*
 * One product of an orderable item: id, name, description, price as a string, item id, one image
 * id and an image list. getDoublePrice and getImageId give a parsed price and a chosen image.
 * parserFromJsonString and toJsonString convert between this object and JSON.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

public class OrderProductMeta implements Serializable {
    String id;
    String imageId;
    String name;
    String desc;
    String price;
    String itemId;

    List<ImageInfo> images;

    public List<ImageInfo> getImages() {
        return images;
    }

    public String getItemId() {
        return itemId;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Returns 0.0 when price is null or not a number: "12.5" gives 12.5, while "abc" gives 0.0.
     * Callers cannot tell a zero price from a bad one.
     */
    public Double getDoublePrice() {
        Double d = 0.0;
        try {
            if (price != null)
                d = Double.valueOf(price);
        } catch (NumberFormatException e) {
        }
        return d;
    }

    public String getId() {
        return id;
    }

    /**
     * The first entry of a non-empty images list takes priority; the imageId field is returned
     * only when images is null or empty.
     */
    public String getImageId() {
        if (images != null && images.size() > 0)
            return images.get(0).getImageId();
        return imageId;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Returns null for blank input, and also when parsing throws IOException after printing the
     * stack trace. Callers must null-check the result.
     */
    public static OrderProductMeta parserFromJsonString(String jsonStr) {
        if (StringUtils.isNotBlank(jsonStr)) {
            try {
                return JsonObjectMapper.getObjectMapper().readValue(jsonStr, OrderProductMeta.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String toJsonString() throws JsonFormaterException {
        return JsonWriter.writeValue(this);
    }
}
