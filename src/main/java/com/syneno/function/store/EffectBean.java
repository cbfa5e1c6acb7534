package com.syneno.function.store;

import androidx.annotation.Keep;

import java.util.List;

/**
 * One effect the app offers (a sticker pack, a font or a tutorial video), as an entry of the
 * effect data: pkgName is its key, type its kind (9 for a tutorial), downloadUrl its file, the
 * image lists its previews, wh a video's size as "width x height", color a "#rrggbb" tint.
 * needBuy marks it premium, buildin marks one shipped inside the app.
 */
@Keep
public class EffectBean {
    private String id = "";
    private String pkgName = "";
    private int type;
    private String name = "";
    private String downloadUrl = "";
    private List<String> smallImgUrlList;
    private List<String> midImgUrlList;
    private List<String> bigImgUrlList;
    private String title;
    private String detailed;
    private String color;
    private String wh;
    private boolean needBuy;
    private boolean buildin;

    public String getId() {
        return id;
    }

    public String getPkgName() {
        return pkgName;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public List<String> getSmallImgUrlList() {
        return smallImgUrlList;
    }

    public List<String> getMidImgUrlList() {
        return midImgUrlList;
    }

    public List<String> getBigImgUrlList() {
        return bigImgUrlList;
    }

    public String getTitle() {
        return title;
    }

    public String getDetailed() {
        return detailed;
    }

    public String getColor() {
        return color;
    }

    public String getWh() {
        return wh;
    }

    public boolean isNeedBuy() {
        return needBuy;
    }

    public boolean isBuildin() {
        return buildin;
    }
}
