/* Stand-in for Huawei HMS (not served here). It answers from the account signed in through
 * HuaweiIdAuthManager, and fails with SIGN_IN_REQUIRED when there is none. Each play-time event
 * that it takes is kept, with its type, in submittedEvents. */
package com.huawei.hms.jos.games;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

public class PlayersClient {
    public static final List<String> submittedEvents = Collections.synchronizedList(new ArrayList<>());

    public Task<Player> getGamePlayer() {
        return answer(Player::new);
    }

    public Task<PlayerExtraInfo> getPlayerExtraInfo(String transactionId) {
        return answer(PlayerExtraInfo::new);
    }

    public Task<String> submitPlayerEvent(String eventId, String eventType) {
        return answer(account -> {
            submittedEvents.add(eventType);
            return "{\"transactionId\":\"" + UUID.randomUUID() + "\"}";
        });
    }

    private static <T> Task<T> answer(Function<AuthHuaweiId, T> fromAccount) {
        AuthHuaweiId account = HuaweiIdAuthManager.account();
        return account != null ? Task.success(fromAccount.apply(account))
                : Task.failure(new ApiException(new Status(HuaweiIdAuthManager.SIGN_IN_REQUIRED, null)));
    }
}
