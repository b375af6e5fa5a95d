/*
 * Answers vaultState with a snapshot of the KeystoreVault behind the context's adapter, taken
 * after refreshing it. The snapshot is a map of the state's name, the failure reason and the
 * set-aside time, in that key order.
 */
package app.platform.channel;

import adapters.Adapter;

import channels.ChannelContext;

import calls.MethodCall;

import core.MapEntry;

import functions.Task;

import helpers.CollectionsUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public final class VaultStateCallable implements Task {
    public final ChannelContext context;
    public final MethodCall call;

    public VaultStateCallable(final ChannelContext ch, MethodCall call) {
        context = ch;
        this.call = call;
    }

    @Override
    public final Object call() {
        final Adapter adapter = context.adapter;
        Boolean retry = (Boolean) call.argument("retry");
        int i = 0;
        // A missing or false retry passes 60000 to refresh. A true retry passes 0.
        if (retry != null ? retry.booleanValue() : false) {
            ((KeystoreVault) adapter.holder).refresh(0L);
        } else {
            ((KeystoreVault) adapter.holder).refresh(60000L);
        }
        MapEntry[] entries = new MapEntry[3];
        entries[0] = new MapEntry("state", ((KeystoreVault) adapter.holder).state.name());
        // Null values are kept as entries, since LinkedHashMap accepts them.
        entries[1] = new MapEntry("reason", ((KeystoreVault) adapter.holder).failure);
        entries[2] = new MapEntry("keyLostAt", ((KeystoreVault) adapter.holder).setAsideTime);
        // LinkedHashMap keeps the insertion order, so the keys always come out as state, reason,
        // keyLostAt.
        Map map = new LinkedHashMap<>(CollectionsUtil.mapCapacity(3));
        for (; i < 3; i++) {
            MapEntry entry = entries[i];
            map.put(entry.key, entry.value);
        }
        return map;
    }
}
