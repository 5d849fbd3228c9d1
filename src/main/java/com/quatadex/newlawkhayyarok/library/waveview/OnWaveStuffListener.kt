/*
 * Callback interface that receives a current offset and the largest offset it can reach.
 */
package com.quatadex.newlawkhayyarok.library.waveview

interface OnWaveStuffListener {
    fun onStuffing(curOffset: Int, maxOffSet: Int)
}
