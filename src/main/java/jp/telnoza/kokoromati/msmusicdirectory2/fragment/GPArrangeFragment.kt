/*
 * Shows a list that can be reordered and selected, with its contents and actions supplied by the
 * view model's gpArrange object. onCreateView inflates the binding and gets the view model from
 * the activity. onViewCreated checks that gpArrange exists, then connects the title, description,
 * close button, selection menu and drag callback, and each of them hands work to gpArrange along
 * with the adapter. Dragging can only start through onStartDragListener, which the adapter
 * receives. Each drag step calls gpArrange.moveItem, and one refresh follows when the gesture
 * ends. The selection menu's height follows the adapter's isSelectionMode LiveData.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.fragment

import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.telnoza.kokoromati.msmusicdirectory2.AppConstants
import jp.telnoza.kokoromati.msmusicdirectory2.R
import jp.telnoza.kokoromati.msmusicdirectory2.adapter.GPArrangeAdapter
import jp.telnoza.kokoromati.msmusicdirectory2.databinding.FragmentGpArrangeBinding
import jp.telnoza.kokoromati.msmusicdirectory2.lib.OnStartDragListener
import jp.telnoza.kokoromati.msmusicdirectory2.lib.Util
import jp.telnoza.kokoromati.msmusicdirectory2.viewmodel.MMD2ViewModel
import jp.telnoza.kokoromati.msmusicdirectory2.viewmodel.MMD2ViewModelFactory

class GPArrangeFragment : MyFragment() {

    private lateinit var mmd2VM: MMD2ViewModel
    lateinit var adapter: GPArrangeAdapter
    private var _binding: FragmentGpArrangeBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, which is why onChangeSelect
     * checks _binding instead.
     */
    val binding: FragmentGpArrangeBinding get() = _binding!!
    /**
     * Assigned in onViewCreated; onStartDragListener reads it, so a drag request before that point
     * would throw.
     */
    private lateinit var itemTouchHelper: ItemTouchHelper


    companion object {
        fun newInstance(): GPArrangeFragment {
            return GPArrangeFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        _binding = FragmentGpArrangeBinding.inflate(inflater, container, false)
        // Scoped to the activity, so this fragment shares one MMD2ViewModel instance, and its
        // gpArrange, with the activity's other fragments.
        mmd2VM = ViewModelProvider(requireActivity(), MMD2ViewModelFactory(requireActivity()))[MMD2ViewModel::class.java]
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (mmd2VM.gpArrange == null) { // gpArrangeがnullときはエラーを出してプレイヤーのフラグメントに戻す
            mmd2VM.setErrorMessage("想定外：gpArrange が存在しません")
            mmd2VM.mainActivity.changeFragment(R.id.action_player)
            return
        }
        // The listeners below capture this reference, so they keep using this instance even if the
        // view model's gpArrange is replaced later.
        val gpArrange = mmd2VM.gpArrange!!

        //
        // RecyclerView
        //
        binding.recyclerView.layoutManager = LinearLayoutManager(context)

        //
        // GPArrangeInterface から項目レイアウトの説明テキストと終了アイコンをセット
        //
        binding.title.text = gpArrange.title
        binding.desc.text = gpArrange.desc
        binding.close.setOnClickListener {
            gpArrange.onClose()
        }

        //
        // RecyclerViewのアダプタを設定
        //
        adapter = GPArrangeAdapter(mmd2VM, gpArrange, onStartDragListener)
        binding.recyclerView.adapter = adapter
        // Bound to viewLifecycleOwner, so the observer is removed with the view. A value that is
        // already held is delivered on start, but it animates nothing when the menu visibility
        // already matches.
        adapter.isSelectionMode.observe(viewLifecycleOwner) { // 選択モードの監視
            onChangeSelect(true) //状態に変化があればアイテムメニューの出し引きをする
        }
        binding.cancelSelectionMode.setOnClickListener { // 選択モード終了アイコンを押したとき
            adapter.exitSelectionMode()
        }
        //
        // 選択時のメニュー 各リスナー設定
        //
        // アイテムメニュー
        binding.checkItemMenuButton.setOnClickListener { // 選択モードメニューのアイテムボタン
            // The selection is passed to gpArrange together with the adapter, so gpArrange can
            // update the list itself.
            val selectedOrdinalNumberList = adapter.getSelectedOrdinalNumberList()
            if (selectedOrdinalNumberList.isEmpty()) {
                mmd2VM.myToast.show("選択されたアイテムがありません")
            }
            else{
                gpArrange.onSelectedItemMenuButton(adapter, selectedOrdinalNumberList)
            }
        }
        // 全選択
        binding.checkboxMenuButton.setOnClickListener { // 選択モードメニューの＊ボタン
            adapter.toggleSelectAllItems()
        }

        //
        // アイテムの入替
        //
        val itemTouchHelperCallback = object: ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0){
            // Hold the first source position and the last target of the current gesture; -1 means
            // no move has happened yet.
            private var fromPosition = -1
            private var toPosition = -1
            //
            // 位置変更中のイベント
            //
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                val fromPos = viewHolder.adapterPosition
                val toPos = target.adapterPosition

                // onMove runs once per one-row swap. Dragging from 2 to 5 calls (2,3), (3,4),
                // (4,5), so fromPosition stays 2 and toPosition ends at 5.
                if (fromPosition == -1) {
                    fromPosition = fromPos
                }
                toPosition = toPos

                Log.d("MMD2", "並べ替え中… fron:$fromPos, to:$toPos")
                // The item moves at every step; returning true tells ItemTouchHelper that the move
                // was applied.
                gpArrange.moveItem(adapter, fromPos, toPos)

                return true
            }
            //
            // 位置変更完了時のイベント
            //
            override fun clearView(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ) {
                super.clearView(recyclerView, viewHolder)

                // A drag released without any onMove leaves both values at -1, so no refresh runs.
                if (fromPosition != -1 && toPosition != -1) {
                    Log.d("MMD2", "並べ替え完了 fron:${fromPosition}, to:${toPosition}")
                    // The refresh runs once per finished gesture, not once per step.
                    gpArrange.refreshRecyclerViewWithoutChangingItems(adapter)
                }
                // Reset so the next gesture records its own starting position.
                fromPosition = -1
                toPosition = -1
            }
            //
            // 長押しでのドラッグ開始を無効化
            //
            override fun isLongPressDragEnabled(): Boolean {
                // Dragging starts only when the adapter calls onStartDragListener.
                return false
            }
            //
            // これを実装しないとエラーが出る
            //
            override fun onSwiped(
                viewHolder: RecyclerView.ViewHolder,
                direction: Int
            ) {
            }
        }
        itemTouchHelper = ItemTouchHelper(itemTouchHelperCallback)
        itemTouchHelper.attachToRecyclerView(binding.recyclerView)
        // Sets the menu visibility instantly, without animation, to match the starting selection
        // mode.
        onChangeSelect(false)

        //
        // ライブラリRecyclerViewのリフレッシュ
        //
        gpArrange.refreshRecyclerView(adapter)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Given to the adapter when it is built; the adapter calls it to start a drag on a row through
     * itemTouchHelper.
     */
    private val onStartDragListener = object: OnStartDragListener {
        override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
            itemTouchHelper.startDrag(viewHolder)
        }
    }

    private fun onChangeSelect(isAnime: Boolean) {
        // Returns quietly when called after the view is destroyed.
        if(_binding == null) return
        if (isAnime){
            // Converts dp to pixels for the screen density; for example, 50 dp at density 2.0
            // becomes 100 px.
            val px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, AppConstants.CHECK_MENU_HEIGHT_DP, resources.displayMetrics
            ).toInt()
            // Grows the menu from 1 to px when selection starts and shrinks it from px to 0 when
            // selection ends; the visibility check stops a repeat animation.
            if (adapter.isSelectionMode.value!! && binding.checkMenu.visibility != View.VISIBLE) {
                Util.animateHeight(binding.checkMenu, 1, px)
            } else if (!adapter.isSelectionMode.value!! && binding.checkMenu.visibility == View.VISIBLE) {
                Util.animateHeight(binding.checkMenu, px, 0)
            }
        }
        else{
            // Both branches use !!, so isSelectionMode must already hold a value when this runs.
            if (adapter.isSelectionMode.value!!)
                binding.checkMenu.visibility = View.VISIBLE
            else
                binding.checkMenu.visibility = View.GONE
        }
    }

    override fun onBackPressed(): Boolean {
        // Back first leaves selection mode; otherwise gpArrange decides how to close. Returning
        // true in both cases consumes the press.
        if (adapter.isSelectionMode.value!!) {
            adapter.exitSelectionMode()
            return true
        }
        mmd2VM.gpArrange?.onClose()
        return true
    }

}
