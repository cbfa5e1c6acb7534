package com.syneno.function.di.engine

import android.graphics.Bitmap
import com.syneno.function.di.model.Point

/**
 * Single shared history reached through getInstance; each key holds one group of entries added
 * together.
 */
class PointHistory private constructor() {
    private var defaultLimit: Int = 0
    private var nextKey: Int = 0
    private val pointMap: HashMap<Int, List<Entry>>
    private var selectedIndex: Int = 0

    // History entry holding either a point or a bitmap
    class Entry {
        private var bitmap: Bitmap? = null
        private var hasBitmap: Boolean = false
        private var index: Int = -1
        private var point: Point? = null
        private var visible: Boolean = false

        /**
         * Bitmap entries carry no point, so select, applyMode and deselectAll pass over them.
         */
        constructor(index: Int, bitmap: Bitmap?, visible: Boolean) {
            this.bitmap = bitmap
            this.visible = visible
            this.index = index
            this.hasBitmap = true
        }

        constructor(index: Int, point: Point?, visible: Boolean) {
            this.index = index
            this.point = point
            this.visible = visible
        }

        fun getPoint(): Point? {
            return this.point
        }
    }

    init {
        this.pointMap = HashMap<Int, List<Entry>>()
        this.defaultLimit = 30 // Set default limit of 30
        clear()
    }

    /**
     * selectedIndex is left unchanged by a clear.
     */
    fun clear() {
        this.nextKey = 0
        this.pointMap.clear()
        this.defaultLimit = 30
    }

    fun addPoint(point: Point?, visible: Boolean) {
        pointMap[this.nextKey] = listOf(Entry(this.nextKey, point, visible))
        this.nextKey++
    }

    /**
     * Stores only the image, as a one-entry group under a new key.
     */
    fun addMask(image: Bitmap?, mask: Bitmap, visible: Boolean) {
        pointMap[this.nextKey] = listOf(Entry(this.nextKey, image, visible))
        this.nextKey++
    }

    /**
     * An invisible batch is not stored; its points are only marked inactive. A visible batch takes
     * the current key, but the key advances only when refresh is true, so otherwise the next add
     * overwrites this batch.
     */
    fun addAll(points: List<Point?>, visible: Boolean, refresh: Boolean = false) {
        if (visible) {
            val entries: MutableList<Entry> = ArrayList<Entry>()
            for (point in points) {
                entries.add(Entry(this.nextKey, point, visible))
            }
            pointMap.put(this.nextKey, entries)
            if (refresh) {
                this.nextKey++
            }
            return
        }
        for (point in points) {
            point?.setActive(false)
        }
    }

    /**
     * Adds the point to the action being recorded, the group under the current key.
     */
    fun recordMove(point: Point) {
        pointMap[this.nextKey] = (pointMap[this.nextKey] ?: emptyList()) + Entry(this.nextKey, point, true)
    }

    /**
     * Closes the action being recorded; what is added next goes into a new group.
     */
    fun endAction() {
        this.nextKey++
    }

    // Method to select a point
    fun select(ponto: Point) {
        val tamanho = this.nextKey
        if (tamanho < 0) {
            return
        }
        var i = 0
        while (true) {
            // Getting the entry list at the current index
            val entryList: List<Entry>? = pointMap[i]

            var entry: Entry? = null // Variable to store the found entry

            // Looping through entries manually
            if (entryList != null) {
                for (currentEntry in entryList) {
                    val point = currentEntry.getPoint() // Getting the point from the entry
                    if (point != null && point.isActive() && point == ponto) {
                        entry = currentEntry // Found the matching entry
                        break
                    }
                }
            }

            if (entry != null) {
                this.selectedIndex = i
                val entryListByIndex: List<Entry>? = pointMap[this.selectedIndex]

                if (entryListByIndex != null) {
                    for (e in entryListByIndex) {
                        val point = e.getPoint()
                        point?.setSelected(true) // Safe call to avoid NullPointerException
                    }
                }
                break
            }
            if (i == tamanho) {
                return
            }
            i++
        }
    }


    // Mode 0 shows active added points, mode 1 active non-added points, any other mode inactive points
    fun applyMode(mode: Int) {
        when (mode) {
            0 -> for (entries in pointMap.values) {
                for (entry in entries) {
                    val point = entry.getPoint()
                    point?.setShown(
                        entry.getPoint()!!
                            .isActive() && (entry.getPoint() == null || entry.getPoint()!!.isAdded()))
                }

            }

            1 -> for (entries in pointMap.values) {
                for (entry in entries) {
                    val point = entry.getPoint()
                    point?.setShown(
                        entry.getPoint()!!
                            .isActive() && (entry.getPoint() == null || !entry.getPoint()!!.isAdded()))
                }

            }

            else -> for (entries in pointMap.values) {
                for (entry in entries) {
                    val point = entry.getPoint()
                    point?.setShown(entry.getPoint() == null || !entry.getPoint()!!.isActive())
                }
            }
        }
    }

    fun deselectAll() {
        for (entryList in pointMap.values) {
            for (entry in entryList) {
                entry.getPoint()?.setSelected(false) // Use safe call to avoid NullPointerException
            }
        }
    }

    /**
     * Returns the live map, so changes made through it alter the history.
     */
    fun getPointMap(): HashMap<Int, List<Entry>> {
        return this.pointMap
    }

    companion object SingletonAccess {
        private var instance: PointHistory? = null

        fun getInstance(): PointHistory {
            // Created on first call and reused afterwards.
            return instance ?: PointHistory().also { instance = it }
        }
    }
}
