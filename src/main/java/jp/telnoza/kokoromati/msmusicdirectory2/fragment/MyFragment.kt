/*
 * Base fragment that adds select and deselect hooks for pages, plus a back-press hook that reports
 * the press as unhandled by default. callOnSelectedFrom2ndTimeOnwards skips its first call unless
 * onViewCreated has already run. callOnDeselected1stTimeOnly calls onDeselected only once after
 * each selection, and isFirstOnDeselected serves as a one-shot flag. MyFragmentStateAdapter gives
 * ViewPager2 a fixed list of fragment instances that are built beforehand.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.fragment

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

open class MyFragment : Fragment() {
    // onViewCreated実装用
    protected var isFirstOnSelected: Boolean = true
    protected var isFirstOnDeselected = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Once the view exists, the next selection call is no longer skipped.
        isFirstOnSelected = false
        Log.d("MMD2", "${this::class.simpleName} onViewCreated")
    }

    fun callOnSelectedFrom2ndTimeOnwards() {
        val tmp = isFirstOnSelected
        isFirstOnSelected = false
        isFirstOnDeselected = true
        // The flag is read before it is cleared: a first call with true returns without onSelected
        // but still arms the next deselect.
        if (tmp) return
        onSelected()
    }

    fun callOnDeselected1stTimeOnly() {
        val tmp = isFirstOnDeselected
        isFirstOnDeselected = false
        // Clearing the flag first means a second deselect in a row does nothing.
        if (!tmp) return
        onDeselected()
    }

    open fun onSelected() {
        Log.d("MMD2", "${this::class.simpleName} onSelected")
        isFirstOnDeselected = true
    }

    open fun onDeselected() {
        Log.d("MMD2", "${this::class.simpleName} onDeselected")
    }

    open fun onBackPressed(): Boolean {
        return false
    }

    class MyFragmentStateAdapter(fragmentActivity: FragmentActivity, private val fragments: List<MyFragment>) : FragmentStateAdapter(fragmentActivity) {
        override fun getItemCount(): Int = fragments.size

        override fun createFragment(position: Int): MyFragment {
            // Returns the prebuilt instance at that position instead of creating a new one.
            return fragments[position]
        }

        // フラグメントインスタンスを取得するための追加メソッド
        fun getFragment(position: Int): MyFragment? {
            // Returns null for a position outside the list instead of throwing.
            return fragments.getOrNull(position)
        }
    }
}
