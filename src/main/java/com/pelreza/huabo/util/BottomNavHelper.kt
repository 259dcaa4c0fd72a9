/*
 * Turns off the shifting layout of a BottomNavigationView and gives its item labels one colour
 * when checked and another otherwise. It reaches the menu view as the view's first child, clears
 * the private shifting flag on it by reflection, and then resets every item view and reapplies its
 * checked state so the new mode takes effect. A failed lookup, a failed cast or any other
 * exception is only logged, and the steps after it, including the colours, are skipped.
 */
package com.pelreza.huabo.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.ColorStateList
import android.support.design.internal.BottomNavigationItemView
import android.support.design.internal.BottomNavigationMenuView
import android.support.design.widget.BottomNavigationView
import android.util.Log
import com.pelreza.huabo.R

/**
 * 底部导航栏
 */
object BottomNavHelper {
    /**
     * 反射修改BottomNavigationView的mShiftingMode变量值，禁用默认的位移模式
     */
    @SuppressLint("RestrictedApi")
    fun disableShiftMode(activity: Activity, view: BottomNavigationView) {
        val menuView = view.getChildAt(0) as BottomNavigationMenuView
        try {
            // The field is looked up on the runtime class of the menu view, so a library build
            // that lacks it ends up in the NoSuchFieldException branch.
            val shiftingMode = menuView.javaClass.getDeclaredField("mShiftingMode")
            shiftingMode.isAccessible = true
            shiftingMode.setBoolean(menuView, false)
            shiftingMode.isAccessible = false
            // Each child is cast to an item view, and each item's checked state is set again from
            // its menu item after its own shifting mode is turned off.
            for (i in 0..menuView.childCount - 1) {
                val item = menuView.getChildAt(i) as BottomNavigationItemView
                item.setShiftingMode(false)
                val itemData = item.itemData
                item.setChecked(itemData.isChecked)
            }
            //设置颜色
            val status = arrayOf(intArrayOf(-android.R.attr.state_checked), intArrayOf(android.R.attr.state_checked))
            val colors = intArrayOf(activity.resources.getColor(R.color.black_overlay), activity.resources.getColor(R.color.tab_select))
            val list = ColorStateList(status, colors)

            view.setItemTextColor(list)
            view.setItemIconTintList(null)//如果不沾染，就显示为原色


        } catch (e: NoSuchFieldException) {
            Log.e("BNVHelper", "Unable to get shift mode field", e)
        } catch (e: IllegalAccessException) {
            Log.e("BNVHelper", "Unable to change value of shift mode", e)
        } catch (e: Exception) {
            Log.e("BNVHelper", e.message)
        }

    }

}
