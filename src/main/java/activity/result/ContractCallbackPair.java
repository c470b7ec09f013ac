package activity.result;

import contracts.ResultContract;

/**
 * Колбэк результата и контракт, с которыми зарегистрирован лаунчер.
 */
public final class ContractCallbackPair {

    /**
     * Колбэк результата.
     */
    public final ResultCallback callback;

    /**
     * Контракт лаунчера.
     */
    public final ResultContract contract;

    public ContractCallbackPair(
            ResultCallback callback, ResultContract contract
    ) {
        this.callback = callback;
        this.contract = contract;
    }
}
