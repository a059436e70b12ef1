// Stand-in for the account SDK's optional monitor hook (outside sign-in service).
package com.bytedance.sdk.account;

public interface c_2 {
}
