/*
 * Shows one charging pile's details in a popup window over a separate foreground view.
 * Construction sets the window behaviour and caches the child views. showAtLocation fades the
 * foreground in and shows the progress bar as a loading state. The caller ends that state with
 * either showChargingPile, which fills in the counts and tags both action rows with the data, or
 * showError. Dismissal hides the foreground again.
 */
package com.soltevel.app.car.charging

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import com.daimajia.androidanimations.library.fading_entrances.FadeInAnimator
import com.soltevel.app.car.R
import com.soltevel.app.car.request.ChargingPileInfoRequest

/**
 * The popup only toggles foregroundView's visibility: visible while shown, gone after dismiss.
 */
class ChargingPilePopup(contentView: View, val foregroundView: View, listener: View.OnClickListener?) : PopupWindow() {

    private var nameView: TextView? = null
    private var fastNumView: TextView? = null
    private var slowNumView: TextView? = null
    private var progressBar: ProgressBar? = null
    private var fastIdleNumView: TextView? = null
    private var slowIdleNumView: TextView? = null
    private var errorMsgView: TextView? = null

    init {
        setupPopup(contentView)

        bindViews(contentView, listener)
    }

    private fun bindViews(view: View, listener: View.OnClickListener?) {
        // as? gives null when an id is missing or has another type, and the later !! uses then
        // throw NullPointerException.
        progressBar = view.findViewById<View>(R.id.pb_chargingPile_progress) as? ProgressBar
        nameView = view.findViewById<View>(R.id.tv_chargingPile_name) as? TextView
        fastNumView = view.findViewById<View>(R.id.tv_chargingPile_fastNum) as? TextView
        fastIdleNumView = view.findViewById<View>(R.id.tv_chargingPile_fastIdleNum) as? TextView
        slowNumView = view.findViewById<View>(R.id.tv_chargingPile_slowNum) as? TextView
        slowIdleNumView = view.findViewById<View>(R.id.tv_chargingPile_slowIdleNum) as? TextView
        errorMsgView = view.findViewById<View>(R.id.tv_chargingPile_errorMsg) as? TextView
        // Both rows share one listener, which may be null. showChargingPile stores the info in
        // each row's tag for that listener to read.
        view.findViewById<View>(R.id.rl_chargingPile_navi)!!.setOnClickListener(listener)
        view.findViewById<View>(R.id.rl_chargingPile_callPhone)!!.setOnClickListener(listener)
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        foregroundView.visibility = View.VISIBLE
        // The spinner stays until showChargingPile or showError hides it, so every show starts in
        // a loading state.
        progressBar!!.visibility = View.VISIBLE
        FadeInAnimator().setDuration(600).setTarget(foregroundView).start()
        super.showAtLocation(parent, gravity, x, y)
    }

    private fun setupPopup(view: View) {
        contentView = view
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true
        isFocusable = true
        isTouchable = true
        animationStyle = R.style.dialog_fede_animation

        // Undoes the foreground reveal from showAtLocation however the popup closes, including by
        // an outside touch.
        setOnDismissListener { foregroundView.visibility = View.GONE }
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun showChargingPile(info: ChargingPileInfoRequest.ChargingPileInfoResponse.ChargingPileInfo?) {
        progressBar!!.visibility = View.GONE
        errorMsgView!!.visibility = View.GONE
        // A null info throws here, after the spinner and error text are already hidden.
        nameView!!.text = info!!.name
        // Counts are shown as plain numbers; for example, fastNum 4 becomes "4".
        fastNumView!!.text = "" + info.fastNum
        slowNumView!!.text = "" + info.slowNum
        // hide the whole idle row when no pile is free, show it again when one is
        if (info.acableNum > 0) {
            fastIdleNumView!!.text = "" + info.acableNum
            (fastIdleNumView!!.parent as View).visibility = View.VISIBLE
        } else
            (fastIdleNumView!!.parent as View).visibility = View.GONE
        if (info.dcableNum > 0) {
            slowIdleNumView!!.text = "" + info.dcableNum
            (slowIdleNumView!!.parent as View).visibility = View.VISIBLE
        } else
            (slowIdleNumView!!.parent as View).visibility = View.GONE

        contentView.findViewById<View>(R.id.rl_chargingPile_callPhone)!!.tag = info
        contentView.findViewById<View>(R.id.rl_chargingPile_navi)!!.tag = info
    }

    fun showError(s: String) {
        progressBar!!.visibility = View.GONE
        // Unlike the spinner, a missing error view is skipped silently instead of throwing.
        errorMsgView?.apply {
            text = s
            visibility = View.VISIBLE
        }
    }
}
