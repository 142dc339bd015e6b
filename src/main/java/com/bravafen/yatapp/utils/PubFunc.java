/*
 * Loads app name and version values from the logged-in user's item into PubVarDefine globals, and
 * builds on-device database file paths.
 */
package com.bravafen.yatapp.utils;

import com.bravafen.yatapp.AppDataAccess;
import com.bravafen.yatapp.PubVarDefine;

import java.io.File;

public class PubFunc {

    public static void getVerData() {
        AppDataAccess pAppDataAccess = AppDataAccess.getInstance();
        // The version text is comma-separated; parts 1 to 3 are used and part 0 is ignored, so
        // fewer than four parts throws.
        String[] strVer = pAppDataAccess.fUseritem.getValue().getAppVerName().split(",");
        PubVarDefine.psAppName = strVer[1];
        PubVarDefine.psAppVerName = strVer[2];
        PubVarDefine.psAppNameC = strVer[3];
    }

    public static String getSqlDbFile(String APackageName, String ADbFiledName) {
        // For example "com.x" and "a.db" give "/data/data/com.x/databases/a.db"; mkdir creates
        // only the final directory.
        String strDbPath = "/data/data/" + APackageName + "/databases";
        File filePath = new File(strDbPath);
        if (!filePath.exists()) {
            filePath.mkdir();
        }
        return filePath + "/" + ADbFiledName;
    }

    public static void initParamVar() {
        getVerData();
    }
}
