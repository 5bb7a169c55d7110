/* Stand-in for Huawei HMS (not served here). It answers from the account signed in through
 * HuaweiIdAuthManager, and fails with SIGN_IN_REQUIRED when there is none. Each play-time event
 * that it takes is kept, with its type, in submittedEvents. */
package com.huawei.hms.jos.games;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class PlayersClient {
    public static final List<String> submittedEvents = Collections.synchronizedList(new ArrayList<>());

    public Task<Player> getGamePlayer() {
        return HuaweiIdAuthManager.withAccount(Player::new);
    }

    public Task<PlayerExtraInfo> getPlayerExtraInfo(String transactionId) {
        return HuaweiIdAuthManager.withAccount(PlayerExtraInfo::new);
    }

    public Task<String> submitPlayerEvent(String eventId, String eventType) {
        return HuaweiIdAuthManager.withAccount(account -> {
            submittedEvents.add(eventType);
            return "{\"transactionId\":\"" + UUID.randomUUID() + "\"}";
        });
    }
}
