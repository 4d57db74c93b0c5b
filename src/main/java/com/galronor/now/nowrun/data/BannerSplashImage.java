/*
 * Keeps the splash banner URLs in their own ORMLite table and hands them out one at a time in
 * round-robin order. The position of the next URL is kept in shared preferences under a fixed key.
 * It is read through getPreferences and written through the editor of the PreferencesManager
 * instance. replaceImageUrls clears the table and stores the new list in its given order, and
 * getImageUrls returns every stored URL. Database errors are printed and swallowed, not thrown.
 */
package com.galronor.now.nowrun.data;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.galronor.now.nowrun.dao.NowRunDbHelper;
import com.galronor.now.nowrun.dao.PreferencesManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "imagenes_banner_splash")
public class BannerSplashImage {
    @DatabaseField(columnName = "a", unique = true, id = true)
    public String imageUrl;

    public BannerSplashImage() {
    }

    private BannerSplashImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    private static Dao<BannerSplashImage, String> getDao(Context context, Class<? extends OrmLiteSqliteOpenHelper> helperClass) throws SQLException {
        return OpenHelperManager.getHelper(context, helperClass).getDao(BannerSplashImage.class);
    }

    /**
     * Returns the URL at the saved position and saves the following position, going back to 0
     * after the last one. With 3 URLs and a saved index of 2, it returns the third URL and saves
     * 0. An empty table returns an empty string. An exception thrown before the commit also
     * returns an empty string, and the saved index stays unchanged.
     */
    public static String getNextImageUrl(Context pContext){
        String res = "";
        try{
            List<BannerSplashImage> bannerSplashImages = getDao(pContext, NowRunDbHelper.class).queryForAll();
            if(bannerSplashImages.size() == 0) return "";
            int index = PreferencesManager.getPreferences(pContext).getInt("preferences.nowrun.index_banner_splash", 0);
            // A list replaced by a shorter one starts again from the first image.
            if(index >= bannerSplashImages.size())
                index = 0;
            res = bannerSplashImages.get(index).imageUrl;
            index++;
            if(index >= bannerSplashImages.size())
                index = 0;
            PreferencesManager.getInstance(pContext).editor.putInt("preferences.nowrun.index_banner_splash", index).commit();
        }catch (Exception exc){
            exc.printStackTrace();
        }
        return res;
    }

    public static ArrayList<String> getImageUrls(Context pContext){
        ArrayList<String> res = new ArrayList<>();
        try{
            for(BannerSplashImage bannerImage : getDao(pContext, NowRunDbHelper.class).queryForAll())
                res.add(bannerImage.imageUrl);
        }catch (SQLException exc){
            exc.printStackTrace();
        }
        return res;
    }

    public static void replaceImageUrls(Context pContext, List<String> pImageUrls){
        try{
            Dao<BannerSplashImage, String> dao = getDao(pContext, NowRunDbHelper.class);
            // The saved splash index is not reset here; getNextImageUrl sends it back to 0 if the
            // new list is shorter than that index.
            dao.delete(dao.queryForAll());
            if (pImageUrls != null) {
                for(int i = 0; i < pImageUrls.size(); i++)
                    dao.createOrUpdate(new BannerSplashImage(pImageUrls.get(i)));
            }
        }catch (SQLException exc){
            exc.printStackTrace();
        }
    }
}
