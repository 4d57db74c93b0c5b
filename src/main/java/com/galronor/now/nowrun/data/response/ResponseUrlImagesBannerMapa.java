/*
 * Caches banner image URLs for the event map in the imagenes_banner_mapa table, keyed by the URL
 * itself. add wipes every cached row, stores the new list, then reads back only the URLs tagged
 * with the requested idEvento.
 */
package com.galronor.now.nowrun.data.response;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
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

@DatabaseTable(tableName = "imagenes_banner_mapa")
public class ResponseUrlImagesBannerMapa {

    /**
     * The URL is the primary key, so a URL repeated in the list ends up as one row through
     * createOrUpdate, keeping the last idEvento seen.
     */
    @DatabaseField(unique = true, id = true)
    @SerializedName("url_image")
    private String urlImage;
    @DatabaseField
    @SerializedName("id_evento")
    public long idEvento;

    public static ArrayList<String> add(Context context, List<ResponseUrlImagesBannerMapa> list, int idEvento){
        try {
            Dao<ResponseUrlImagesBannerMapa, Long> dao = getDao(context, NowRunDbHelper.class);
            // Removes the rows of every event, not only idEvento, before inserting.
            dao.delete(dao.queryForAll());
            if(list != null){
                // Insert starting at a random offset, wrapping around, so the stored order rotates
                int randomStart = Utility.randomInt(0, list.size());
                // Example: with 3 items and randomStart 2, i runs 2, 3, 4 and the modulo picks
                // items 2, 0, 1.
                for (int i = randomStart; i < list.size()+randomStart; i++){
                    dao.createOrUpdate(list.get(i % list.size()));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return getAll(context, idEvento);
    }

    public static ArrayList<String> getAll(Context context, int idEvento){
        ArrayList<String> arrayList = new ArrayList<>();
        List<ResponseUrlImagesBannerMapa> list;
        try {
            Dao<ResponseUrlImagesBannerMapa, Long> dao = getDao(context, NowRunDbHelper.class);
            // Filters on the idEvento column, so only that event's banners are returned. On an SQL
            // error, the URLs collected so far are returned, possibly none.
            list = dao.queryForEq("idEvento", idEvento);
            for (ResponseUrlImagesBannerMapa response: list){
                arrayList.add(response.urlImage);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    public static Dao<ResponseUrlImagesBannerMapa, Long> getDao(Context context,
                                                                 Class<? extends OrmLiteSqliteOpenHelper> helperClass) throws SQLException {
        return OpenHelperManager.getHelper(context, helperClass).getDao(ResponseUrlImagesBannerMapa.class);
    }
}
