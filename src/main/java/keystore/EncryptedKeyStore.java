/*
 * Parses a binary key store image into a map from alias to entry. When a non-empty password is
 * given, it checks an HMAC-SHA1 over the entry section. Entries hold a certificate, a stored
 * private key, or encrypted key data. Encrypted data is decrypted on request with a PKCS#12 SHA-1
 * derived Triple-DES CBC key. The map is filled only by the constructor, and the getters read it
 * afterwards.
 */
package keystore;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import crypto.BlockCipherWrapper;

import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.generators.PKCS12ParametersGenerator;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.Arrays;

public
class EncryptedKeyStore
{
private final Map<String, Entry> entries = new HashMap<String, Entry>();

public EncryptedKeyStore(byte[] store, char[] password)
{
	binary.ByteReader s;
	HMac mac = null;
	byte[] passwordBytes = null, salt = null, storedHash = null, computedHash = null;

	try
	{
		s = new binary.ByteReader.ByteArrayReader(store);
		// The version also picks the MAC key size used below.
		int version = s.readInt();
		if(version != 1 && version != 2)
			throw new IllegalArgumentException("I/V");

		// This header value must be 20 whether or not a password is given.
		int iterations = s.readInt();
		if(iterations != 20)
			throw new IllegalArgumentException("C");

		// With a null or empty password there is no integrity check. The 20-byte salt and 4-byte
		// iteration count, 24 bytes in all, are skipped instead.
		boolean verifyIntegrity = (password != null && password.length > 0);
		if(verifyIntegrity)
		{
			salt = s.readBytes(20);
			iterations = s.readInt();
			// Iteration counts from 0 to 65536 inclusive are accepted.
			if(iterations < 0 || iterations > 65536)
				throw new IllegalArgumentException("C");

			passwordBytes = PBEParametersGenerator.PKCS12PasswordToBytes(password);
			PBEParametersGenerator f = new PKCS12ParametersGenerator(new SHA1Digest());
			f.init(passwordBytes, salt, iterations);
			mac = new HMac(new SHA1Digest());
			// Sizes are in bits: version 2 asks for 160 bits, version 1 passes 20.
			mac.init(version == 2 ? f.generateDerivedMacParameters(160) : f.generateDerivedMacParameters(20));
		}
		else
		{
			s.skip(24);
		}


		// The MAC covers everything from this offset, that is each entry, up to the terminating
		// tag.
		int start = s.position;
		int type;
		// A tag of zero or less ends the entry list; the tag byte is consumed and counted in the
		// MAC.
		while((type = s.readByte()) > 0)
		{
			String alias = readString(s);
			long creationTime = s.readLong(8);

			// A zero count leaves `certs` null, so `getCertificateChain` returns null for that
			// alias.
			int certCount = s.readInt();
			Certificate[] certs = null;
			if(certCount != 0)
			{
				certs = new Certificate[certCount];
				for(int j = 0; j != certCount; ++j)
				{
					// The subject string is read only to move past it before each length-prefixed
					// DER certificate.
					String subject = readString(s);
					certs[j] = Certificate.getInstance(s.readBytes(s.readInt()));
				}
			}

			Entry entry;
			switch(type)
			{
			// Certificate entry; any chain read above is not kept for this type.
			case 1:
				String subject = readString(s);
				byte[] encoding = s.readBytes(s.readInt());
				entry = new CertificateEntry(creationTime, Certificate.getInstance(encoding));
				break;
			// Stored private key; `getPrivateKeyEntry` returns it without decryption.
			case 2:
				int version1 = s.readByte();
				String keyType = readString(s);
				String subject2 = readString(s);
				byte[] privateKey = s.readBytes(s.readInt());
				entry = new PrivateKeyEntry(version1, keyType, subject2, creationTime, privateKey, certs);
				break;
			// Both tags keep the raw data for `decryptEntry` to decrypt on demand.
			case 3:
			case 4:
				byte[] secretKey = s.readBytes(s.readInt());
				entry = new KeyEntry(creationTime, secretKey, certs);
				break;
			default:
				throw new IllegalArgumentException("U/O");
			}
			// A repeated alias replaces the earlier entry.
			entries.put(alias, entry);
		}

		if(verifyIntegrity)
		{
			// Reads the raw bytes straight from the reader's buffer between `start` and the
			// current position; the 20-byte stored MAC follows them.
			mac.update(s.buffer, start, s.position - start);
			computedHash = new byte[20];
			mac.doFinal(computedHash, 0);
			storedHash = s.readBytes(20);
			// The comparison takes constant time regardless of where the bytes differ.
			if(!Arrays.constantTimeAreEqual(computedHash, storedHash))
				throw new IllegalArgumentException("I/C");
		}
	}
	finally
	{
		// Runs on success and on failure; the caller's password array is left as is.
		SecretWiper.wipe(storedHash);
		SecretWiper.wipe(computedHash);
		SecretWiper.wipe(passwordBytes);
		SecretWiper.wipe(salt);
	}
}

/**
 * Reads an unsigned 16-bit byte count, so strings are at most 65535 bytes. It then decodes that
 * many bytes as UTF-8. `ensure` checks the bytes are there before the buffer is read directly.
 */
private static String readString(binary.ByteReader s)
{
	int l = s.readUnsignedShort();
	s.ensure(l);
	String value = new String(s.buffer, s.position, l, StandardCharsets.UTF_8);
	s.skip(l);
	return value;
}

private PrivateKeyEntry getPrivateKeyEntry(String alias, char[] password)
{
	// A null alias falls back to the first key alias in map order; with no key entries the result
	// is null.
	if(alias == null)
		alias = getFirstPrivateKeyAlias();

	if(alias == null)
		return null;

	Entry entry = entries.get(alias);
	// This test must come before the `KeyEntry` test, since a `PrivateKeyEntry` is also a
	// `KeyEntry` and would otherwise be decrypted again.
	if(entry instanceof PrivateKeyEntry)
		return (PrivateKeyEntry)entry;
	if(!(entry instanceof KeyEntry))
		return null;
	return decryptEntry((KeyEntry)entry, password);
}

private PrivateKeyEntry decryptEntry(KeyEntry entry, char[] password)
{
	byte[] salt = null, passwordBytes = null, plain = null;
	PrivateKeyEntry result = null;
	try
	{
		// Layout of the encrypted data: int salt length, salt, int iteration count, then the
		// ciphertext up to the end.
		binary.ByteReader r = new binary.ByteReader.ByteArrayReader(entry.data);
		salt = r.readBytes(r.readInt());
		int iterations = r.readInt();
		passwordBytes = PBEParametersGenerator.PKCS12PasswordToBytes(password);
		PBEParametersGenerator f = new PKCS12ParametersGenerator(new SHA1Digest());
		f.init(passwordBytes, salt, iterations);
		// Requests 64 * 3 = 192 for the key and 64 for the second parameter; the result must be
		// ParametersWithIV or the cast throws.
		ParametersWithIV kp = (ParametersWithIV)f.generateDerivedParameters(64 * 3, 64);

		CBCBlockCipher c = new CBCBlockCipher(
				new DESedeEngine());
		// Passing false sets the cipher to decrypt.
		c.init(false, kp);

		plain = new byte[r.remaining()];
		BlockCipherWrapper w = new BlockCipherWrapper(c);
		// `length` is the number of plaintext bytes produced; only that many are parsed below.
		int length = w.process(r.buffer, r.position, r.remaining(), plain, 0);
		r = new binary.ByteReader.ByteArrayWriter(plain, length);

		// Only version 0 with key type PKCS8 or PKCS#8 yields a result; anything else returns
		// null.
		int version = r.readByte();
		if(version == 0)
		{
			String keyType = readString(r);
			String subject = readString(r);
			switch(keyType)
			{
			case "PKCS8":
			case "PKCS#8":
				byte[] privateKey = r.readBytes(r.readInt());
				// The certificate chain is carried over from the encrypted entry.
				result = new PrivateKeyEntry(version, keyType, subject, entry.creationTime, privateKey, entry.certificates);
				break;
			}
		}
	}
	catch(RuntimeException x)
	{
		// Runtime exceptions pass through unchanged, and checked ones are wrapped.
		throw x;
	}
	catch(Exception x)
	{
		throw new RuntimeException(x);
	}
	finally
	{
		// The plaintext buffer, password bytes and salt are zeroed on every exit path.
		SecretWiper.wipe(plain);
		SecretWiper.wipe(passwordBytes);
		SecretWiper.wipe(salt);
	}
	return result;
}

/* Returns all certificates, including the chains of key entries */
public List<Certificate> getCertificates()
{
	// Order follows the map's iteration, not the order in the store image.
	List<Certificate> result = new ArrayList<Certificate>();
	Entry entry;
	for(Iterator<Entry> i = entries.values().iterator(); i.hasNext();)
	{
		entry = i.next();
		if(entry instanceof CertificateEntry)
		{
			result.add(((CertificateEntry)entry).certificate);
		}
		else if(entry instanceof KeyEntry)
		{
			// Private key entries are `KeyEntry` instances too, so their chains are included.
			Certificate[] chain = ((KeyEntry)entry).certificates;
			if(chain != null)
				Collections.addAll(result, chain);
		}
	}
	return result;
}

public Certificate[] getCertificateChain(String alias)
{
	Certificate[] result = null;
	Entry entry = entries.get(alias);
	if(entry instanceof KeyEntry)
	{
		result = ((KeyEntry)entry).certificates;
		if(result != null)
			result = result.clone();
	}
	return result;
}

public String getFirstPrivateKeyAlias()
{
	Entry item;
	// "First" means first in map iteration order; both stored and encrypted key entries qualify.
	for(Iterator<Map.Entry<String, Entry>> i = entries.entrySet().iterator(); i.hasNext();)
	{
		Map.Entry<String, Entry> entry = i.next();
		item = entry.getValue();
		if(item instanceof KeyEntry)
			return entry.getKey();
	}
	return null;
}

public byte[] getKey(String alias, char[] password)
{
	// Returns stored key bytes directly, or decrypted key bytes for encrypted entries.
	KeyEntry entry = getPrivateKeyEntry(alias, password);
	return entry == null ? null : entry.data;
}

private static abstract
class Entry
{
	final long creationTime;

	public Entry(long creationTime)
	{
		this.creationTime = creationTime;
	}
}

private static final
class CertificateEntry extends Entry
{
	final Certificate certificate;

	public CertificateEntry(long creationTime, Certificate certificate)
	{
		super(creationTime);
		this.certificate = certificate;
	}
}

private static
class KeyEntry extends Entry
{
	final byte[] data;
	final Certificate[] certificates;

	public KeyEntry(long creationTime, byte[] data, Certificate[] certificates)
	{
		super(creationTime);
		this.data = data;
		this.certificates = certificates;
	}
}

private static final
class PrivateKeyEntry extends KeyEntry
{
	PrivateKeyEntry(int version, String type, String subject, long creationTime, byte[] data, Certificate[] certificates)
	{
		super(creationTime, data, certificates);
	}
}
}
