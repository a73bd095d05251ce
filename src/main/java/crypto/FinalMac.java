package crypto;

final class FinalMac extends EntropySource.AbstractEntropyStream {}
