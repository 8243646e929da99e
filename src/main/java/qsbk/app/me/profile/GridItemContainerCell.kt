/*
 * Renders one ItemGrid as a nested five-column grid of GridItemCell entries. onCreate sets up the
 * inner RecyclerView, its click handling and an adapter built over dataSource. onUpdate refills
 * that same list from the bound item and refreshes the adapter. Clicks go to the tapped Item's
 * onclick, unless adolescent mode is active, in which case the reminder activity opens instead.
 */
package qsbk.app.me.profile

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import qsbk.app.R
import qsbk.app.adolescent.AdolescentModeManager
import qsbk.app.adolescent.AdolescentModeRemindActivity
import qsbk.app.common.widget.BaseRecyclerCell
import qsbk.app.common.widget.QBImageView
import qsbk.app.common.widget.cell.CellAdapter
import qsbk.app.common.widget.recyclerview.ItemClickSupport
import qsbk.app.image.FrescoImageloader
import qsbk.app.me.profile.model.Item
import qsbk.app.me.profile.model.ItemGrid
import qsbk.app.utils.StringUtils
import qsbk.app.utils.UIHelper

/**
 * 方块item
 */
class GridItemContainerCell : BaseRecyclerCell<ItemGrid>() {
    companion object {
        @JvmField
        val ITEM_TYPE = R.layout.cell_grid_container
    }

    var recyclerView: RecyclerView? = null
    var adapter: CellAdapter? = null
    /**
     * The adapter holds this exact list, so it must be cleared and refilled in place rather than
     * replaced.
     */
    val dataSource = ArrayList<Item>()

    override fun onCreate() {
        super.onCreate()
        recyclerView = findViewById<RecyclerView>(R.id.my_grid_item)
        recyclerView?.apply {
            // Rounds the grid's corners by 5 dp.
            UIHelper.setCornerAfterLollipop(this, UIHelper.dip2px(5f))
            layoutManager = GridLayoutManager(this@GridItemContainerCell.context, 5)
        }
        // The index is read against dataSource, so it is only correct while dataSource matches
        // what the adapter shows.
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener { _, index, view ->
            if (AdolescentModeManager.isAdolescentActive) {
                AdolescentModeRemindActivity.launch(view.context, 4)
                return@setOnItemClickListener
            }
            dataSource[index].onclick(view)
        }
        // Every view type gets a GridItemCell, whatever the type argument.
        adapter = object : CellAdapter(dataSource) {
            override fun onCreateCell(parent: ViewGroup, type: Int): BaseRecyclerCell<*> {
                return GridItemCell()
            }
        }
        recyclerView?.adapter = adapter
    }

    override fun onUpdate() {
        // Clearing happens first, so a bound item that is not an ItemGrid leaves the grid empty.
        dataSource.clear()
        val item = item
        if (item is ItemGrid) {
            dataSource.addAll(item.items)
        }
        adapter?.notifyDataSetChanged()
    }

    override fun getLayoutId(): Int {
        return R.layout.cell_grid_container
    }

    inner class GridItemCell : BaseRecyclerCell<Item>() {
        var itemText: TextView? = null
        var itemImage: QBImageView? = null
        var unreadText: TextView? = null

        override fun onCreate() {
            super.onCreate()
            itemText = findViewById<TextView>(R.id.text)
            itemImage = findViewById<QBImageView>(R.id.image)
            unreadText = findViewById<TextView>(R.id.unread)
        }

        override fun onUpdate() {
            val item = item
            itemText?.text = item.desc
            // The badge shows only for a positive count; zero or a negative count hides it.
            if (item.noticeCount > 0) {
                unreadText?.apply {
                    visibility = View.VISIBLE
                    text = StringUtils.getUnreadCountStr(item.noticeCount)
                }
            } else {
                unreadText?.visibility = View.GONE
            }
            FrescoImageloader.displayImage(itemImage, item.icon)
            // The tapped cell's view carries the item id under R.id.tag.
            cellView.setTag(R.id.tag, item.id)
        }

        override fun getLayoutId(): Int {
            return R.layout.cell_grid_item
        }
    }
}
