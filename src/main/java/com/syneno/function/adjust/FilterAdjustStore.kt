/*
 * Keeps a separate set of filter adjustments for each scene key: a map from label resource id to
 * item that starts with a copy of one default preset. initKeys and ensureKey create the sets,
 * getItems and getItem read them, setFilter places a lookup filter, and setValue, savePrevValue
 * and restoreValue edit and roll back values. Other calls on an unknown scene key change nothing.
 */
package com.syneno.function.adjust

import com.syneno.R
import com.syneno.db.bean.FilterBean
import com.syneno.function.camera.filter.GPUImageFilterTools

class FilterAdjustStore {
    
    /**
     * Each scene gets its own copy, so setValue on one scene leaves the others as they are.
     */
    private val defaultAdjust : FilterAdjustItem = AdjustmentPresets.instance.signedAdjustments[1]
    /**
     * Insertion order is kept, so the default item comes first; values are nullable because the
     * lookup slot can hold null once cleared.
     */
    private val filterMap = HashMap<Int, LinkedHashMap<Int, FilterAdjustItem?>>()
    
    /**
     * Unlike ensureKey, this replaces any existing set for a key with a fresh one that holds only
     * the default copy.
     */
    fun initKeys(keySets : List<Int>){
        keySets.forEach {
            val map = LinkedHashMap<Int, FilterAdjustItem?>()
            map[defaultAdjust.nameResId] = defaultAdjust.copy()
            filterMap[it] = map
        }
    }
    
    fun ensureKey(key : Int){
        if(!filterMap.containsKey(key)){
            val map = LinkedHashMap<Int, FilterAdjustItem?>()
            map[defaultAdjust.nameResId] = defaultAdjust.copy()
            filterMap[key] = map
        }
    }

    fun ensureKeys(keys : List<Int>){
        keys.forEach {
            ensureKey(it)
        }
    }
    
    /**
     * currentItem replaces the stored item with the same label id in place, keeping its position;
     * an unknown key returns an empty list and stores nothing.
     */
    fun getItems(key : Int, currentItem : FilterAdjustItem?) : List<FilterAdjustItem?>{
        val map = filterMap[key]
        if(map != null){
            if(currentItem != null){
                map[currentItem.nameResId] = currentItem
            }
            return map.values.toList()
        }
        return ArrayList()
    }

    /**
     * The key's own item of this kind, a copy of the given one the first time, so each scene keeps
     * its own values. An unknown key gets the given item.
     */
    fun getItem(key : Int, item : FilterAdjustItem) : FilterAdjustItem =
        filterMap[key]?.getOrPut(item.nameResId) { item.copy() } ?: item
    
    // 按滤镜包设置该场景的 lookup 滤镜项
    fun setFilter(key : Int , bean : FilterBean?,value : Int) : FilterAdjustItem?{
        val map = filterMap[key]?: return null
        val imageId = bean?.let { FilterManager.filterIcons[it.packageName] }
        // The art package always gets a TOON item, even without an icon; any other package, or a
        // null bean, needs an icon in FilterManager.filterIcons, otherwise the slot becomes null.
        val item = when(bean?.packageName){
            "com.syneno.plugins.filter.art" -> {
                FilterAdjustItem(
                    R.string.edit_bottom_loopup,
                    R.drawable.gird_icon_back,
                    GPUImageFilterTools.FilterType.TOON,
                    0f,100f,
                    value,
                    value,
                    loopUpResId = imageId
                )
            }
            else -> {
                if(imageId == null){
                    null
                }else{
                    FilterAdjustItem(
                        R.string.edit_bottom_loopup,
                        R.drawable.gird_icon_back,
                        GPUImageFilterTools.FilterType.LOOKUP_AMATORKA,
                        0f,100f,
                        value,
                        value,
                        loopUpResId = imageId)
                }
            }
        }

        // A null item is still stored, so the slot stays in the map and getItems returns a null
        // entry for it.
        map[R.string.edit_bottom_loopup] = item
        return item
    }
    // 清空所有场景的 lookup 滤镜项
    fun resetFilters(){
        // This also adds the lookup slot, as null, to sets that never had one.
        filterMap.values.forEach {
            it[R.string.edit_bottom_loopup] = null
        }
    }
    
    fun setValue(key : Int, value : Int, item : FilterAdjustItem){
        filterMap[key]?.get(item.nameResId)?.value = value
    }
    
    
    /**
     * Works together with savePrevValue: after saving 30 and sliding to 70, restore sets the value
     * back to 30.
     */
    fun restoreValue(key : Int, item : FilterAdjustItem){
        val map = filterMap[key]
        if(map != null){
            val target = map[item.nameResId]
            if(target != null){
                target.value = map[item.nameResId]?.prevValue ?: 0
            }
        }
    }
    
    fun savePrevValue(key : Int, item : FilterAdjustItem){
        val filterItem = filterMap[key]?.get(item.nameResId)
        filterItem?.prevValue = filterItem?.value ?: 0
    }
    
    
}
