/*
 * Holds the book values a quick-fill form carries as QuickFillData: location, owner, purchase date
 * parts, store, price, quantity and tags.
 */
package com.renvinia.android.add

import java.math.BigDecimal

class QuickFillDataBooks(
    val location: String?,
    val owner: String?,
    val purchaseDateYear: Int,
    val purchaseDateMonth: Int,
    val purchaseDateDay: Int,
    val purchaseStore: String?,
    val purchasePrice: BigDecimal?,
    val quantity: Int,
    val tags: List<String>?
) : QuickFillData()
