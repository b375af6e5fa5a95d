package app.platform.channel;

import adapters.Adapter;

import channels.ChannelContext;

import calls.MethodCall;

import core.MapEntry;

import functions.Task;

import helpers.CollectionsUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reports vault state, failure reason and key-loss time; reason and keyLostAt may be null.
 */
public final class VaultStateCallable implements Task {
    public final ChannelContext context;
    public final MethodCall call;

    public VaultStateCallable(final ChannelContext ch, MethodCall call) {
        context = ch;
        this.call = call;
    }

    @Override
    public final Object call() {
        ChannelContext context = this.context;
        MethodCall call = this.call;
        final Adapter adapter = (Adapter) context.adapter;
        Boolean retry = (Boolean) call.argument("retry");
        int i = 0;
        // Only retry=true passes 0 to refresh; a missing or false retry passes 60000.
        if (retry != null ? retry.booleanValue() : false) {
            ((KeystoreVault) adapter.holder).refresh(0L);
        } else {
            ((KeystoreVault) adapter.holder).refresh(60000L);
        }
        MapEntry[] mapEntryArr = new MapEntry[3];
        String stateName = ((KeystoreVault) adapter.holder).state.name();
        mapEntryArr[0] = new MapEntry("state", stateName);
        String str = ((KeystoreVault) adapter.holder).failure;
        mapEntryArr[1] = new MapEntry("reason", str);
        Long l10 = ((KeystoreVault) adapter.holder).setAsideTime;
        mapEntryArr[2] = new MapEntry("keyLostAt", l10);
        // LinkedHashMap keeps the reply keys in the order state, reason, keyLostAt.
        Map map = new LinkedHashMap<>(CollectionsUtil.mapCapacity(3));
        for (; i < 3; i++) {
            MapEntry entry = mapEntryArr[i];
            map.put(entry.key, entry.value);
        }
        return map;
    }
}
