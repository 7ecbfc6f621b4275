package com.facebook.internal.gatekeeper

import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

internal class GateKeeperStore {

    private val gateKeepers: ConcurrentHashMap<String, GateKeeper> = ConcurrentHashMap()



    /** @return list of all gate keepers */
    fun getAllGateKeepers(): List<GateKeeper> {

        val list = ArrayList<GateKeeper>(gateKeepers.size)

        for ((_, value) in gateKeepers) {

            list.add(value)

        }

        return list

    }



    /** @param gateKeeperList list of gate keepers to be added */
    fun addGateKeepers(gateKeeperList: List<GateKeeper>) {

        for (ak in gateKeeperList) {

            gateKeepers[ak.name] = ak

        }

    }

}
