/*
 * Loads the chronometer data for one event and shows one tab per modality in a pager. onCreate
 * reads the event id, closes the screen when it is 0, and otherwise starts the request with this
 * activity as listener while a progress message is shown. onResponse fills the fragment list and
 * only then wires the toolbar, pager and tabs; an error or a nonzero codigo closes the screen. The
 * pager adapter reads both fragments and modalidades by position, so both must be filled before it
 * is attached.
 */
package com.galronor.now.nowrun.activities

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import com.android.volley.VolleyError
import com.google.gson.reflect.TypeToken
import com.proyecto.atoquedepito.R
import com.galronor.now.nowrun.callbacks.ResultCallback
import com.galronor.now.nowrun.data.response.ResponseBase
import com.galronor.now.nowrun.data.response.ResponseCronoModalidad
import com.galronor.now.nowrun.data.usedinresponse.Modalidad
import com.galronor.now.nowrun.g.GsonRequest
import com.galronor.now.nowrun.g.RequestManager
import com.galronor.now.nowrun.tracking.CronoFragment
import com.galronor.now.nowrun.utilities.Constants

class CronoActivity : ProgressDialogActivity(), ResultCallback<Any> {

    /**
     * Zero means the extra is missing, since Bundle.getInt returns 0 for an absent key.
     */
    private var eventId: Int = 0
    /**
     * Assigned only on a successful response; page titles read it, so the adapter must not exist
     * before that.
     */
    private lateinit var modalidades : List<ResponseCronoModalidad>
    /**
     * Holds one fragment per modality in the same order as modalidades, so one pager position
     * indexes both lists.
     */
    private val fragments : MutableList<CronoFragment> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        eventId = intent.extras.getInt("id_evento")
        if (eventId == 0) {
            finish()
            return
        }
        setContentView(R.layout.activity_crono)
        val request = GsonRequest<Any>(
                Constants.Endpoints.GetChronometer.url,
                arrayOf("id_evento"),
                arrayOf(eventId.toString()),
                ModalidadListType().type )
        request.setListener(this)
        // The message is shown before the request is queued; both onError and onResponse dismiss
        // it.
        showProgressMessage("Cargando crono...")
        RequestManager.getRequestQueue(this).add(request)
    }

    /**
     * Subclassing TypeToken keeps the nested generic type at runtime, so Gson can build the list
     * of modalities.
     */
    class ModalidadListType : TypeToken<ResponseBase<List<ResponseCronoModalidad>>>()

    override fun onError(error: VolleyError?) {
        dismissProgress()
        finish()
    }

    override fun onResponse(response: Any?) {
        // The cast relies on the request having been built with ModalidadListType.
        val responseBase = response as ResponseBase<List<ResponseCronoModalidad>>?
        dismissProgress()
        if (responseBase != null && responseBase.codigo == 0) {
            modalidades = responseBase.data
            modalidades.forEach { modalidad ->
                fragments.add(CronoFragment(modalidad))
            }
            // The toolbar, pager and tabs are set up only here, after the data has arrived.
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            setSupportActionBar(toolbar)
            val actionBar = supportActionBar!!
            actionBar.setDisplayHomeAsUpEnabled(true)
            val cronoPagerAdapter = CronoPagerAdapter(supportFragmentManager)
            val viewPager = findViewById<ViewPager>(R.id.container)
            viewPager.adapter = cronoPagerAdapter
            val tabLayout = findViewById<TabLayout>(R.id.tabs)
            tabLayout.setupWithViewPager(viewPager)
        } else {
            finish()
        }
    }

    /**
     * Home closes the activity instead of navigating to a parent, and the item is still passed to
     * super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    inner class CronoPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // The title comes from the idModalidad at the same position; the !! below throws if
            // denominacion is null.
            val modalidad = Modalidad.getModalidad(applicationContext, modalidades[position].idModalidad)
            return modalidad.denominacion!!
        }
    }
}
