package crypto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

/**
 * A sorted set of records, each holding a byte value at an integer address together with an optional cipher.
 *
 * <p>
 * Note that <em>all methods that store a record will overwrite the existing record,
 * if one exists</em>.
 * To <em>delete</em> a record (regardless if it exists), use {@link #deleteRecord(int)}.
 */
public class RecordStore implements Cloneable {

	public static final byte[] EMPTY = new byte[0];
	private static final byte[] TOMBSTONE = new byte[0];

	public static final CryptoBlock IDENTITY = new CryptoBlock() {
		@Override
		public byte[] encrypt(byte[] in) { return in.clone(); }

		@Override
		public byte[] decrypt(byte[] in) {
			return in.clone();
		}

		@Override
		public void close() { }

		@Override
		public CryptoBlock withIv(byte[] iv) {
			throw new UnsupportedOperationException();
		}
	};

	volatile Record[] records;

	/** The source of random bytes and ciphers for this store. */
	final EntropyInputStream backend;

	final RecordStore parent;

	public RecordStore(EntropyInputStream backend) {
		this.backend = backend;
		this.parent = null;
	}

	/**
	 * Get the index of the record for the given id, in the range of
	 * zero to the array length or, if not found, the encoded insertion point
	 * ({@code ~insertionPoint}); {@code -1} if the array is {@code null}.
	 */
	static int findRecordIndex(Record[] recs, int id) {
		return recs == null ? -1 : binarySearchRecords(recs, recs.length, id);
	}

	/**
	 * Get the index of the record for the given id among the first {@code length} records or,
	 * if not found, the encoded insertion point ({@code ~insertionPoint}).
	 */
	static int binarySearchRecords(Record[] recs, int length, int id) {
		int low = 0, high = length-1;
		while (low <= high) {
			int mid = (low + high) >>> 1;
			int cmp = recs[mid].version;
			if (id > cmp) {
				low = mid + 1;
			} else {
				if (id < cmp) {
					high = mid - 1;
				} else {
					return mid;
				}
			}
		}
		return ~low; // insertion point
	}

	/**
	 * Get the record for the given id, throwing if there is none.
	 */
	private Record getRecord(int id) {
		final Record r = findRecord(id);
		if (r == null)
			throw new HexRuntimeException(id);
		return r;
	}

	/**
	 * Create a view that encrypts and decrypts with the record at the given index, using the given mode.
	 */
	public CryptoBlock createView(int index, int mode) {
		return new RecordView(this, index, mode, null, null);
	}

	/**
	 * Create a view that encrypts and decrypts with the record at the given index, using the given key.
	 */
	public CryptoBlock createViewWithKey(int index, byte[] key) {
		return new RecordView(this, index, 48, key, null);
	}

	/** Get the cryptographic engine for the given mode. */
	protected ExtendableDigest openCipher(byte[] key, int mode, byte[] iv) {
		if (iv == null)
			return CryptoUtils.newCipher(mode, key, backend);
		return new KeyedCipher(key).gcm(0, iv).stream();
	}


	/**
	 * Add a record, replacing any existing record with the same id.
	 *
	 * @param id     the record identifier
	 * @param bytes      the data for the record (may be empty)
	 * @param cipher an optional cipher to associate with the data, used for decryption later.
	 */
	public void put(int id, byte[] bytes, ExtendableDigest cipher) {
		apply(new PutOp(id, bytes, cipher));
	}

	void apply(Transaction2 tx, Operation[] ops) {
		tx.applyAll(ops);
	}

	protected void setRecords(Record[] records) {
		this.records = records;
	}

	/**
	 * Shortcut for fetching a value from the backend and storing it as a record.
	 */
	public byte[] fetchValue(int id, int len, ExtendableDigest cipher) {
		return ((FetchOp) apply(new FetchOp(id, len, cipher))[0]).value;
	}

	/**
	 * Shortcut for decrypting a value with the record at the given id.
	 */
	public byte[] decryptValue(int id, int mode, byte[] iv, byte[] in) {
		return runOperations(new DecryptOp(id, mode, iv, in));
	}

	/**
	 * Shortcut for decrypting a value with the record at the given id and the given key.
	 */
	public byte[] decryptValueWithKey(int id, byte mode[], byte[] iv, byte[] in) {
		return runOperations(new DecryptOp(id, mode, iv, in));
	}

	public Operation[] apply(Operation... ops) {
		try (Transaction2 t = new Transaction2()) {
			apply(t, ops);
		}
		return ops;
	}

	@Override
	public RecordStore clone() {
		try {
			return (RecordStore) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Get the cipher for the given id, or {@code null}
	 * if no such cipher was stored.
	 */
	public ExtendableDigest getCipher(int id) {
		Record r = findRecord(id);
		return r == null ? null : r.cipher;
	}

	/**
	 * @see #getCipher(int)
	 */
	public byte[] encryptValue(int id, int mode, byte[] iv, byte[] value) {
		return runOperations(new EncryptOp(id, mode, iv, value));
	}

	/**
	 * @see #getCipher(int)
	 */
	public byte[] encryptValueWithKey(int id, byte[] key, byte[] iv, byte[] value) {
		return runOperations(new EncryptOp(id, key, iv, value));
	}

	/**
	 * Execute the given operations, returning the result of the last operation.
	 */
	public byte[] runOperations(Operation... ops) {
		Operation[] opArr = apply(ops);
		return opArr[opArr.length - 1].result;
	}

	/**
	 * Get the raw, underlying entropy used by this store.
	 */
	public EntropyInputStream getBackend() {

		return backend;
	}

	/**
	 * Get the stored value for the given address, or {@code null} if there is no record for that address.
	 *
	 * @param id the version to retrieve.
	 */
	public byte[] getRecordBytes(int id) {
		Record r = findRecord(id);
		return r == null ? null : r.bytes;
	}

	/**
	 * Get a record for a key.
	 *
	 * @return the most up-to-date model, or {@code null} if there is no record.
	 */
	protected Record findRecord(int id) {
		Record[] recs = records;
		int idx = findRecordIndex(recs, id);
		if (idx >= 0)
			return recs[idx];
		RecordStore parent = this.parent;
		return parent == null ? null : parent.findRecord(id);
	}

	/**
	 * Delete a record from the store, if one exists.
	 *
	 * @param address the address to delete.
	 */
	public void deleteRecord(int address) {
		apply(new DeleteOp(address));
	}

	public static abstract class Operation {
		public byte[] result;

		private Operation() {}

		/**
		 * Apply this operation on the given transaction, updating internal transaction state.
		 */
		protected abstract void apply(Transaction2 t);

		public String toString() { return getClass().getSimpleName(); }
	}

	public static abstract class KeyedOp extends Operation {
		public int key;

		private KeyedOp() {}
	}

	public static abstract class ValueOp extends KeyedOp {
		public byte[] value;
		public ExtendableDigest cipher;

		private ValueOp() {}
	}

	public static final class PutOp extends ValueOp {
		public PutOp(int key, byte[] value, ExtendableDigest cipher) {
			this.key = key;
			this.value = value;
			this.cipher = cipher;
		}

		@Override
		protected void apply(Transaction2 t) {
			if (value == EMPTY)
				value = t.lastValue;
			t.insertRecord(new Record(key, value, cipher));
		}
	}

	public static final class FetchOp extends ValueOp {
		public int length;

		public FetchOp(int key, int length, ExtendableDigest cipher) {
			this.key = key;
			this.length = length;
			this.cipher = cipher;
		}

		@Override
		protected void apply(Transaction2 t) {
			byte[] val = t.getOwner().getBackend().readBytes(length);
			ExtendableDigest xf = this.cipher;
			if (xf != null) {
				RecordCache recordCache = t.getCacheView();
				ExtendableDigest c2 = recordCache.unwrapCipher(xf);
				byte[] val2 = c2.digestWith(val);
				SecureWipe.wipe(val);
				val = val2;
			}
			t.insertRecord(new Record(key, val, xf));
			this.value = result = val;
		}
	}

	public static final class WriteRawOp extends Operation {

		public byte[] data;

		public WriteRawOp(byte[] data) {
			this.data = data;
		}

		@Override
		protected void apply(Transaction2 t) {
			t.getOwner().getBackend().readFully(data);
			this.result = data;
		}
	}

	public static abstract class ControlOp extends Operation {

		private ControlOp() {}

		protected abstract void finish(Transaction2 t);

		@Override
		protected final void apply(Transaction2 t) {
			byte[] lastValue = t.lastValue;
			this.finish(t);
			this.result = lastValue;
		}
	}

	/**
	 * Track the last value in the transaction's cache so it is wiped when the cache closes.
	 */
	public static final class FlushOp extends ControlOp {

		@Override
		protected void finish(Transaction2 t) {
			byte[] prev = t.lastValue;
			if (prev != null) {
				t.getCacheView().accumulator.trackBytes(prev);
			}
		}
	}

	public static abstract class TransformOp extends Operation {
		public int index;
		public int mode;
		public byte[] iv;
		public byte[] context;
		public byte[] key;

		/** The user-defined cipher.  May be {@code null} if one is not stored. */
		public ExtendableDigest cipher;

		private TransformOp(int index, int mode, byte[] iv, byte[] plaintext) {
			this.index = index;
			this.mode = mode;
			this.iv = iv;
			this.context = plaintext;
		}

		private TransformOp(int index, byte[] key, byte[] iv, byte[] plaintext) {
			this.index = index;
			this.mode = 48;
			this.key = key;
			this.iv = iv;
			this.context = plaintext;
		}

		private TransformOp(ExtendableDigest cipher, byte[] plaintext) {
			this.cipher = cipher;
			this.context = plaintext;
		}

		@Override
		protected void apply(Transaction2 t) {
			if (context == EMPTY)
				context = t.lastValue;

			//Get the appropriate cipher for the index.  If a cipher was specified,
			// use it.  Otherwise resolve the cipher from the record at the index.
			ExtendableDigest xf = this.cipher;
			if (xf == null) {
				RecordCache cache = t.getCacheView();
				xf = cache.resolveCipherAt(index, mode, key, iv);
			} else {
				// Use the cached records for this transaction if necessary
				xf = t.getCacheView().unwrapCipher(xf);
			}

			result = transform(t, xf, context);
		}

		protected abstract byte[] transform(Transaction2 t, ExtendableDigest xf, byte[] in);
	}

	public static final class EncryptOp extends TransformOp {
		public EncryptOp(int index, int mode, byte[] plaintext) {
			this(index, mode, null, plaintext);
		}

		public EncryptOp(int index, int mode, byte[] iv, byte[] plaintext) {
			super(index, mode, iv, plaintext);
		}

		public EncryptOp(final int index, byte[] plaintext) {
			this(index, 0, plaintext);
		}

		public EncryptOp(int index, byte[] key, byte[] iv, byte[] plaintext) {
			super(index, key, iv, plaintext);
		}

		public EncryptOp(ExtendableDigest cipher, byte[] context) {
			super(cipher, context);
		}

		@Override
		protected byte[] transform(Transaction2 t, ExtendableDigest xf, byte[] in) {
			return xf.digestWith(in);
		}
	}

	public static final class DecryptOp extends TransformOp {
		public DecryptOp(int index, int mode, byte[] iv, byte[] plaintext) {
			super(index, mode, iv, plaintext);
		}

		public DecryptOp(int index, byte[] key, byte[] iv, byte[] context) {
			super(index, key, iv, context);
		}

		@Override
		protected byte[] transform(Transaction2 t, ExtendableDigest xf, byte[] in) {
			return xf.output(in);
		}
	}

	public static final class DeleteOp extends KeyedOp {
		public DeleteOp(int address) {
			this.key = address;
		}

		@Override
		protected void apply(Transaction2 t) {
			t.insertRecord(new Record(key, TOMBSTONE, null));
		}
	}

	class Transaction2 implements CloseableResource {
		ArrayList<Record> records;
		RecordCache cache;
		byte[] lastValue;
		boolean commitOnClose = true;

		/**
		 * Add a record to the list of records associated with this transaction.
		 * The record may either be new in this transaction, or a replacement for an existing instance.
		 *
		 * @param r              the record to add
		 */
		private void insertRecord(Record r) {
			if (records == null) {
				records = new ArrayList<>();
				records.add(r);
				return;

			}

			//Insert the record in sorted order, replacing one with the same version
			int idx = indexOfRecord(r.version);
			if (idx < 0)
				records.add(~idx, r);
			else
				records.set(idx, r);
		}

		/**
		 * Look up a record by id, from within the context of a transaction.
		 * If the transaction contains a replacement for the given id,
		 * that record is returned.  Otherwise, the underlying store is queried.
		 *
		 * @param id the id to search for
		 * @return the associated record; throws {@link HexRuntimeException} if the id
		 *         does not exist or was deleted in this transaction
		 */
		Record lookupRecord(int id) {
			if (records != null) {
				int idx = indexOfRecord(id);
				if (idx >= 0) {
					Record r = records.get(idx);
					if (r.bytes == TOMBSTONE)
						throw new HexRuntimeException(id);
					return r;
				}
			}
			return getRecord(id);
		}

		void applyAll(Operation... ops) {
			try {
				for (Operation op : ops) {
					op.apply(this);
					lastValue = op.result;
				}
			} catch (Exception e) {
				commitOnClose = false;
				SecureWipe.closeQuietly((CloseableResource) null);
				throw e;
			}
		}

		public int indexOfRecord(int id) {
			int low = 0, high = records.size() - 1;
			while (low <= high) {
				int mid = (low + high) >>> 1;
				int cmp = records.get(mid).version;
				if (id > cmp) {
					low = mid + 1;
				} else {
					if (id < cmp) {
						high = mid - 1;
					} else {
						return mid;
					}
				}
			}
			return ~low; // insertion point
		}

		RecordCache getCacheView() {
			RecordCache v = this.cache;
			if (v == null)
				this.cache = v = new RecordCache() {
					@Override
					Record fetchRecord(int index) {
						return lookupRecord(index);
					}
					@Override
					Record fetchRecordFromParent(int index) {
						return getRecordInView(index);
					}
				};
			return v;
		}

		/**
		 * Get the currently-effective record in the context of the current transaction.
		 */
		Record getRecordInView(int id) {
			if (records != null) {
				int idx = indexOfRecord(id);
				if (idx >= 0) {
					Record r = records.get(idx);
					if (r.bytes != TOMBSTONE)
						return r;
					RecordStore parent = RecordStore.this.parent;
					return parent == null ? null : parent.findRecord(id);
				}
			}
			return findRecord(id);
		}

		@Override
		public void close() {
			SecureWipe.closeQuietly(cache);
			if (commitOnClose) {
				synchronized (RecordStore.this) {
					Record[] records2 = mergeRecords();
					if (records2 != null) {
						RecordStore.this.setRecords(records2);
					}
				}
			}
		}

		RecordStore getOwner() {
			return RecordStore.this;
		}

		Record[] mergeRecords() {
			Record[] stable = RecordStore.this.records;
			Record[] newStable;

			if (records == null)
				return stable;

			int m = stable == null ? 0 : stable.length;
			for (Record r : records) {
				int idx = findRecordIndex(stable, r.version);
				if (r.bytes == TOMBSTONE) { // tombstone
					if (idx >= 0)
						m--;
				} else {

					if (idx < 0) {

						m++;
					}// else existing record
				}
			}

			newStable = new Record[m];

			if (stable == null) {
				int i = 0;
				for (Record r : records) {
					if (r.bytes != TOMBSTONE)
						newStable[i++] = r;
				}
			} else {
				// both lists are sorted

				int p = 0, n = stable.length;
				int i = 0;
				Record last = null;

				for (Record r : records) {
					// find index to insert this tx record, merging all previous non-tx records into newStable

					loop:
					while (p < n) {
						last = stable[p++];
						if (last.version < r.version)
							newStable[i++] = last;
						else
							break loop;
					}

					// insert this tx record "r"
					if (r.bytes != TOMBSTONE)
						newStable[i++] = r;
					if (last != null && last.version > r.version)
						p--;
				}

				// fill remainder of non-tx records into newStable
				while (p < n)
					newStable[i++] = stable[p++];
			}

			return newStable;
		}

	}

	class RecordCache implements CloseableResource {
		final HashMap<Record, byte[]> recordBytes = new HashMap<>();
		final HashMap<RecordStore.CacheKey, ExtendableDigest> cipherCache = new HashMap<>();
		final CloseableList accumulator = new CloseableList();

		/**
		 * Resolve the cipher for the given key, caching it for the lifetime of this cache.
		 *
		 * @param key the record, mode, key and IV to resolve the cipher for
		 * @return the cipher.
		 */
		private ExtendableDigest resolveCipher(RecordStore.CacheKey key) {
			ExtendableDigest val = cipherCache.get(key);

			if (val == null) {
				Record r = key.record;
				byte[] iv = key.iv;
				byte[] ctx = r.bytes;
				byte[] plainParamBuf = null;
				byte[] paramBuf = recordBytes.get(r);
				ExtendableDigest xf = null;

				//If no parameter buffer is saved, decrypt it from the record
				if (paramBuf == null) {
					//Get the saved cipher for the record, if one is bound, then decrypt
					// the record bytes with it
					xf = unwrapCipher(r.cipher);
					if (xf != null && ctx != null) {
						paramBuf = accumulator.trackBytes(xf.output(ctx));
						recordBytes.put(r, paramBuf);
					}
					plainParamBuf = paramBuf;
				}

				//If context buffer is empty, then there is no encryption for the record,
				// unless a transformation is explicitly indicated.
				if (plainParamBuf == null && ctx == null) {
					if (key.mode > 0 || key.key != null)
						throw new UnsupportedOperationException();
					if (xf == null)
						xf = IDENTITY;
					if (iv != null)
						xf = xf.absorb(iv);
				} else {
					//Create cipher given the paramBuf buffer
					if (paramBuf == null) paramBuf = ctx;
					xf = openCipher(paramBuf, key.mode, key.key);
					if (iv != null)
						xf = xf.absorb(iv);
					cipherCache.put(key, accumulator.track(xf));
				}
				val = xf;
			}
			return val;
		}

		private ExtendableDigest resolveCipherFor(Record r, int mode, byte[] key, byte[] iv) {
			return resolveCipher(new CacheKey(r, mode, key, iv));
		}

		/**
		 * If xf is a {@link RecordView}, unwrap it to create the raw,
		 * effective cipher.  Otherwise, return the cipher {@code xf}.
		 */
		private ExtendableDigest unwrapCipher(ExtendableDigest xf) {
			if (xf instanceof RecordView) {
				RecordView view = (RecordView) xf;
				Record idxRec = fetchRecordFromParent(view.index);
				xf = resolveCipher(idxRec != null ? view.bindRecord(idxRec) : view.currentBinding());
			}
			return xf;
		}

		Record fetchRecord(int id) { throw null; }

		ExtendableDigest resolveCipherAt(int index, int mode, byte[] key, byte[] iv) {
			return resolveCipherFor(fetchRecord(index), mode, key, iv);
		}

		Record fetchRecordFromParent(int id) { throw null; }

		@Override
		public void close() {
			accumulator.close();
		}
	}

	static class CacheKey {

		final Record record;
		final int mode;
		final byte[] key;
		final byte[] iv;

		/**
		 * Create a cache key for the given record, mode, key and IV.
		 */
		CacheKey(Record r, int mode, byte[] key, byte[] iv) {
			if (key != null && mode != 48)
				throw new UnsupportedOperationException();
			this.record = Objects.requireNonNull(r);
			this.mode = mode;
			this.key = key;
			this.iv = iv;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || CacheKey.class != o.getClass()) return false;
			final CacheKey other = (CacheKey) o;
			return this.mode == other.mode &&
				   this.record.equals(other.record) &&
				   Arrays.equals(this.key, other.key) &&
				   Arrays.equals(this.iv, other.iv);
		}

		@Override
		public int hashCode() {
			int hc = record.hashCode();
			hc = hc * 31 + mode;
			hc = hc * 31 + Arrays.hashCode(key);
			hc = hc * 31 + Arrays.hashCode(iv);
			return hc;
		}
	}

	/**
	 * A record associates an address with a secured value.
	 */
	protected static class Record {
		public final int version;
		public final byte[] bytes;
		public final ExtendableDigest cipher;

		/**
		 * Create a new record.
		 *
		 * @param address the address for this record to live at.
		 * @param bytes the bytes that live in the record.
		 * @param cipher the cipher used to load the data, which can be associated with the record for future use.
		 */
		public Record(int address, byte[] bytes, ExtendableDigest cipher) {
			this.version = address;
			this.bytes = bytes;
			this.cipher = cipher;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || Record.class != o.getClass()) return false;
			final Record other = (Record) o;
			return this.version == other.version &&
				   Arrays.equals(this.bytes, other.bytes) &&
				   Objects.equals(this.cipher, other.cipher);
		}

		@Override
		public int hashCode() {
			int hc = version;
			hc = hc * 31 + Arrays.hashCode(bytes);
			hc = hc * 31 + (cipher != null ? cipher.hashCode() : 0);
			return hc;
		}
	}

	/**
	 * A handle on a given record which provides some reference to the record it refers to.
	 */
	static class RecordView implements CryptoBlock {

		final RecordStore store;

		final int index;
		final int mode;
		final byte[] key;
		final byte[] iv;

		RecordView(RecordStore store, int index, int mode, byte[] key, byte[] iv) {
			if (mode != 48 && key != null)
				throw new IllegalArgumentException();
			this.store = store;
			this.index = index;
			this.mode = mode;
			this.key = key;
			this.iv = iv;
		}

		CacheKey bindRecord(Record r) {
			assert r != null;
			return new CacheKey(r, mode, key, iv);
		}

		@Override
		public byte[] encrypt(byte[] data) {
			return key == null ?
					store.encryptValue(index, mode, iv, data) :
					store.encryptValueWithKey(index, key, iv, data);
		}

		@Override
		public byte[] decrypt(byte[] data) {
			return key == null ?
					store.decryptValue(index, mode, iv, data) :
					store.decryptValueWithKey(index, key, iv, data);
		}

		CacheKey currentBinding() {
			return bindRecord(store.getRecord(index));
		}


		@Override
		public void close() { }

		@Override
		public CryptoBlock withIv(byte[] iv) {
			return new RecordView(store, index, mode, key, iv);
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || RecordView.class != o.getClass()) return false;
			final RecordView other = (RecordView) o;
			return this.store == other.store &&
				   this.index == other.index &&
				   this.mode == other.mode &&
				   Arrays.equals(this.key, other.key) &&
				   Arrays.equals(this.iv, other.iv);
		}

		@Override
		public int hashCode() {
			int hc = System.identityHashCode(store);
			hc = hc * 31 + index;
			hc = hc * 31 + mode;
			hc = hc * 31 + Arrays.hashCode(key);
			hc = hc * 31 + Arrays.hashCode(iv);
			return hc;
		}
	}
}
