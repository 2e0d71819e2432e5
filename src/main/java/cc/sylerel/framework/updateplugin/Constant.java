/*
 * Holds the shared temp download file, set in BaseActivity.onCreate.
 */
package cc.sylerel.framework.updateplugin;

import java.io.File;

public abstract class Constant {
    public static File TEMP_FILE;
}
