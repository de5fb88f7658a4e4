/*
 * Hosts one ChargingPileFragment through the base fragment-group activity and gives that fragment
 * first say over the back button. The base class asks for a fragment's class, arguments and
 * container by index. Only index 0 (fragmentId) is valid, and any other index throws. On a back
 * press the current fragment is asked first if it implements BackedPressedable, and the default
 * back handling runs when it declines or does not implement it.
 */
package com.soltevel.app.car.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import com.soltevel.app.car.R
import com.soltevel.app.car.common.activity.BaseFragmentGroupActivity

class ChargingPileActivity : BaseFragmentGroupActivity() {

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, ChargingPileActivity::class.java)
        }
    }

    private var fragmentId = 0

    /**
     * Fragments return true from consumeBackPress when they have handled the press themselves,
     * which stops the activity from closing.
     */
    interface BackedPressedable {
        fun consumeBackPress(): Boolean
    }

    override fun onCreate(bundle : android.os.Bundle?) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_charging_pile);
    }

    override fun initPrimaryFragment() {
        showPrimaryFragment(fragmentId)
    }

    override fun getPrimaryFragmentClass(index: Int): Class<out Fragment> {
        if (index == fragmentId) {
            return ChargingPileFragment::class.java
        } else {
            throw RuntimeException("fragmentId not found!")
        }
    }

    override fun getPrimaryFragmentArguments(index: Int): Bundle? {
        return null
    }

    override fun getPrimaryContainerId(index: Int): Int {
        return R.id.fl_chargingpile_main
    }

    override fun onBackPressed() {
        val fragment = currentFragment
        if (fragment != null && fragment is BackedPressedable) {
            val consumed = fragment.consumeBackPress()
            if (!consumed) {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }
}
