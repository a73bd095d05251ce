/*
 * Holds the immutable prompt texts, built through the Lombok builder and read by startAuth through
 * the generated getters.
 */
package com.briredex.authentication.sdk.facade.biometric;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class BiometricPromptData {
    String title;
    String subTitle;
    String description;
    String negativeText;
}
