/*
 * Immutable, serializable holder for one update check's result: seven values set once in the
 * constructor and read through getters, with no setters or derived logic.
 */
package cc.sylerel.framework.updateplugin;

import java.io.Serializable;

/**
 * 更新信息，由游戏的更新检查得到。
 * updateType: 0、3 不更新, 1 普通更新, 2 强制更新; type: 2 打开网页下载, 其它在应用内下载
 */
public class ApkInfo implements Serializable {

    private final int updateType;
    private final int type;
    private final String url;
    private final String content;
    private final long apkSize;
    private final String version;
    private final String md5;

    /**
     * Stores each argument exactly as given, with no range or null checks, so a null string comes
     * back unchanged from its getter.
     */
    public ApkInfo(int updateType, int type, String url, String content, long apkSize, String version, String md5) {
        this.updateType = updateType;
        this.type = type;
        this.url = url;
        this.content = content;
        this.apkSize = apkSize;
        this.version = version;
        this.md5 = md5;
    }

    public int getUpdateType() {
        return updateType;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }

    public long getApkSize() {
        return apkSize;
    }

    public String getVersion() {
        return version;
    }

    public String getMd5() {
        return md5;
    }
}
