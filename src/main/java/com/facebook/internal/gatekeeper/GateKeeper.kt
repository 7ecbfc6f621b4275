/*
 * Pairs a name with a boolean value; toString prints both fields.
 */
package com.facebook.internal.gatekeeper

internal data class GateKeeper(

    val name: String,

    val value: Boolean

    ) {

    override fun toString(): String {

        return "GateKeeper(name=$name, value=$value)"

    }

}
