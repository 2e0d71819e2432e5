/*
 * Holds a single Base64 image string in a package-private class, so only this package can read it.
 */
package cc.sylerel.framework.updateplugin;

/**
 * 对话框关闭图标：一张 20x20 的 PNG（浅灰色圆点），Base64 编码。
 */
class PictureDatas {
    static final String picDatas = "iVBORw0KGgoAAAANSUhEUgAAABQAAAAUCAYAAACNiR0NAAAAPklEQVR42mNgoBd48ODBf3yYagaRZDCphuE1lFzDcBpKVQMpNQzD0FEDRw0coLRI+6xH9cKBJsUXTQpYSgEAyTDnmi3gNnAAAAAASUVORK5CYII=";
}
