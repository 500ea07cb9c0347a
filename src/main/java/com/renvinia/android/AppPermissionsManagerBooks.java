/*
 * Adds no members, only giving the abstract permissions manager a concrete type to instantiate.
 */
package com.renvinia.android;

public class AppPermissionsManagerBooks extends AppPermissionsManager
{
}
