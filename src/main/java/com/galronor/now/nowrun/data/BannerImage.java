/*
 * Stores banner image URLs in an ORMLite table, one row per URL with the URL itself as the key,
 * and reads them back as a list of strings. replaceImageUrls deletes every row, inserts the new
 * list starting at a random offset and wrapping around, then returns what getImageUrls reads back
 * from the table. Both methods catch SQLException, print it and carry on, so a failure yields an
 * empty or partial list instead of an exception.
 */
package com.galronor.now.nowrun.data;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.galronor.now.nowrun.dao.NowRunDbHelper;
import com.galronor.now.nowrun.utilities.Utility;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "imagenes_banner")
public class BannerImage {
    /**
     * The URL is the primary key, so a URL repeated in the input ends up as a single row.
     */
    @DatabaseField(columnName = "a", unique = true, id = true)
    public String imageUrl;

    public BannerImage() {
    }

    private BannerImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    private static Dao<BannerImage, Long> getDao(Context context, Class<? extends OrmLiteSqliteOpenHelper> helperClass) throws SQLException {
        return OpenHelperManager.getHelper(context, helperClass).getDao(BannerImage.class);
    }

    public static ArrayList<String> getImageUrls(Context pContext){
        ArrayList<String> res = new ArrayList<>();
        try{
            for(BannerImage bannerImage : getDao(pContext, NowRunDbHelper.class).queryForAll())
                res.add(bannerImage.imageUrl);
        }catch (SQLException exc){
            exc.printStackTrace();
        }
        return res;
    }

    public static ArrayList<String> replaceImageUrls(Context pContext, List<String> pImageUrls){
        try{
            Dao<BannerImage, Long> dao = getDao(pContext, NowRunDbHelper.class);
            // Every existing row is removed first, so the table holds only the new list
            // afterwards; a null list leaves it empty.
            dao.delete(dao.queryForAll());
            if (pImageUrls != null) {
                // Store the list rotated so that it starts at a random position
                int index = Utility.randomInt(0, pImageUrls.size());
                // The offset plus modulo walks each URL exactly once: with 4 URLs and an index of
                // 2, i runs from 2 to 5 and i % 4 gives 2, 3, 0, 1.
                for (int i = index; i < (pImageUrls.size() + index); i++)
                    dao.createOrUpdate(new BannerImage(pImageUrls.get(i % pImageUrls.size())));
            }
        }catch (SQLException exc){
            exc.printStackTrace();
        }
        return getImageUrls(pContext);
    }
}
