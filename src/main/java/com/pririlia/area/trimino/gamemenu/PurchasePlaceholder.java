/*
 * Declares an empty package-private class with no members.
 */
package com.pririlia.area.trimino.gamemenu;

class PurchasePlaceholder {

}
