// Stand-in for the FIDO2 SDK's authenticator choice of a registration (com.normelia.fido2sdk.parameter, not served).
package com.normelia.fido2sdk.parameter;

public class AuthenticatorSelection {
    public final Attachment attachment;
    public final ResidentKeyRequirement residentKey;
    public final Boolean requireResidentKey;
    public final UserVerificationRequirement userVerification;

    public AuthenticatorSelection(Attachment attachment, ResidentKeyRequirement residentKey, Boolean requireResidentKey, UserVerificationRequirement userVerification) {
        this.attachment = attachment;
        this.residentKey = residentKey;
        this.requireResidentKey = requireResidentKey;
        this.userVerification = userVerification;
    }
}
