package com.renvinia.android.database

/**
 * Common base of the rows that hold user defined field data: the lookup items of a definition and
 * the values stored per collectible. Each subclass declares its own table and columns.
 */
abstract class UdfValueBase
