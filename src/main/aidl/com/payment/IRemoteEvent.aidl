// The payment service's callback: the service posts a transaction's progress to its client.
package com.payment;

import android.os.Bundle;

interface IRemoteEvent {
    void postStatus(in Bundle data);
}
