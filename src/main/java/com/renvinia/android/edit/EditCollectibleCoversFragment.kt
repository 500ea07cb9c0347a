/*
 * Lets the user edit a stored collectible's front and back covers, and writes those choices back
 * on save. Each datasource query reloads the collectible by collectibleId and blocks the calling
 * thread until the lookup returns. On save, each side first stores its custom-cover switch. It
 * then either clears that side or copies in a picked image file, and before either change it
 * withdraws that side's pending cover request from both the lazy loader and the database queue.
 * Only front-cover changes are reported to subclasses, through the two abstract hooks.
 */
package com.renvinia.android.edit

import com.renvinia.android.CLZApplication
import com.renvinia.android.database.Database
import com.renvinia.android.entity.Collectible
import com.renvinia.android.enums.SetCoverMethod
import com.renvinia.android.service.CoverType
import com.renvinia.android.util.FilePathHelper
import java.io.File
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.runBlocking

abstract class EditCollectibleCoversFragment : EditCoversFragment() {

    private val filePathHelper: FilePathHelper = CLZApplication.instance.filePathHelper
    private val database: Database = CLZApplication.instance.database

    init {

        // The datasource is assigned during construction, so the base fragment has it before any
        // query. No getter caches anything, so answers reflect the database at call time, and a
        // missing collectible yields null paths and false flags.
        datasource = object : EditCoversFragmentDatasource {
            override fun getFrontCoverImagePath(): String? =
                runBlocking(EmptyCoroutineContext) {
                    getCollectible()?.frontCoverLargePath
                }
            override fun getBackCoverImagePath(): String? =
                runBlocking(EmptyCoroutineContext) {
                    getCollectible()?.backCoverPath
                }
            override fun getHasCustomFrontCover(): Boolean =
                runBlocking(EmptyCoroutineContext) {
                    getCollectible()?.hasCustomCover() == true
                }
            override fun getHasCustomBackCover(): Boolean =
                runBlocking(EmptyCoroutineContext) {
                    getCollectible()?.hasCustomBackCover() == true
                }
        }
    }

    private fun getCollectible(): Collectible? = database.helper.getCollectible(collectibleId)

    override fun getTabTitle(): String {
        return "Covers"
    }

    override val frontCoverName: String
        get() = "Front"

    override val backCoverName: String
        get() = "Back"

    override val customCoverToggleSupport: Boolean
        get() = true

    /**
     * Both lookup-field lists are empty, so this fragment adds no lookup fields.
     */
    fun getAllEditLookUpItemFields(): List<EditLookUpItem> = listOf()

    fun getAllEditMultipleLookUpItemFields(): List<EditMultipleLookUpItem> = listOf()

    /**
     * The base class saves first. Front and back then follow the same steps, except that only the
     * front side calls didClearFrontCover or didSetNewFrontCover.
     */
    override fun saveToCollectible(collectible: Collectible) {
        super.saveToCollectible(collectible)

        // The switch state is stored even when the cover itself is unchanged. If a side is marked
        // for clearing and also has a picked file, clearing wins.
        collectible.setHasCustomCover(frontCoverView.customCoverSwitch.isChecked)
        if (frontCoverView.shouldClearCoverOnSave) {
            CLZApplication.instance.lazyCoverLoader.removeCoverRequest(collectible.id, CoverType.FRONT)
            database.helper.removeRequestFromQueue(collectible.id, CoverType.FRONT)
            collectible.clearFrontCovers()
            didClearFrontCover()
        } else if (isNotNullOrBlank(frontCoverView.coverToSave)) {
            val coverFile = File(frontCoverView.coverToSave ?: "")
            // A path that no longer points to an existing file is silently ignored: the old cover
            // stays, no hook fires, and pending requests are left in place.
            if (coverFile.exists()) {
                CLZApplication.instance.lazyCoverLoader.removeCoverRequest(collectible.id, CoverType.FRONT)
                database.helper.removeRequestFromQueue(collectible.id, CoverType.FRONT)
                collectible.setFrontCoverFile(coverFile, true, 0L, filePathHelper, SetCoverMethod.COPY)
                didSetNewFrontCover()
            }
        }

        collectible.setHasCustomBackCover(backCoverView.customCoverSwitch.isChecked)
        if (backCoverView.shouldClearCoverOnSave) {
            CLZApplication.instance.lazyCoverLoader.removeCoverRequest(collectible.id, CoverType.BACK)
            database.helper.removeRequestFromQueue(collectible.id, CoverType.BACK)
            collectible.clearBackCover()
        } else if (isNotNullOrBlank(backCoverView.coverToSave)) {
            val coverFile = File(backCoverView.coverToSave ?: "")
            if (coverFile.exists()) {
                CLZApplication.instance.lazyCoverLoader.removeCoverRequest(collectible.id, CoverType.BACK)
                database.helper.removeRequestFromQueue(collectible.id, CoverType.BACK)

                collectible.setBackCoverFile(coverFile, true, filePathHelper, SetCoverMethod.COPY)
            }
        }
    }

    abstract fun didSetNewFrontCover()
    abstract fun didClearFrontCover()
}
