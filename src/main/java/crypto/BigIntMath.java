package crypto;

import java.util.Arrays;

/**
 * Unsigned multi-word arithmetic on int arrays that hold the most significant word first.
 */
class BigIntMath {

    /** Inverse of an odd word modulo 2^32 by Newton iteration. */
    private static int inverseWord(int word) {
        // For an odd word, w*w is 1 mod 8. x0 is then right to 6 bits, and each step x*(2-w*x)
        // doubles that: 12, 24, 48 >= 32.
        int x0 = (2 - word * word) * word;
        int t1 = 2 - word * x0;
        int x1 = x0 * t1;
        int t2 = 2 - word * x1;
        int x2 = x1 * t2;
        int t3 = 2 - word * x2;
        return x2 * t3;
    }

    /**
     * Reads up to maxBits bits from startBit towards the low end. Returns 0 when the start bit is clear,
     * otherwise the bits read with their trailing zeros removed.
     */
    private static int extractWindow(int startBit, int maxBits, int[] digits) {
        // Bit numbers count from the low end, which is the last array element.
        int offset = digits.length -1 - (startBit>>5);
        int bit = startBit & 31;
        int hi = digits[offset];
        int value = (hi >> bit) & 1;
        if (value == 0) {
            return 0;
        }

        maxBits--;
        while (maxBits > 0) {
            if (bit != 0) {
                bit--;
            } else {
                // Lower bits continue in the next array element. At the array end fewer bits are
                // returned.
                offset++;
                if (offset == digits.length) {
                    break;
                }
                hi = digits[offset];
                bit = 31;
            }
            value = (value << 1) | ((hi >> bit) & 1);
            maxBits--;
        }
        // Trailing zeros are stripped so the result is odd, e.g. bits 1010 give 5.
        if (value != 0) {
            while ((value & 1) == 0) {
                value = value >> 1;
            }
        }
        return value;
    }

    /*
    Adds a word into src and propagates the carry upwards; returns the carry out of the top.
     */
    static int addWordWithCarry(int[] src, int step, int b, int dword) {
        // The word sits b+step words above the low end. A carry moves through at most b higher
        // words before it counts as escaping.
        int destOffset = src.length-1-b-step;
        long sum = (src[destOffset]&0xffffffffL) + (dword&0xffffffffL);
        src[destOffset] = (int) sum;
        if (sum>>>32 == 0) {
            return 0;
        }
        b--;
        while (b >= 0) {
            destOffset--;
            if (destOffset < 0) {
                return 1;
            }
            src[destOffset] ++;
            if (src[destOffset] != 0) {
                return 0;
            }
            b--;
        }
        return 1;
    }

    /**
     * Add src to dest at the given offset, and write the result into dest. Return
     * the carry out bit.
     */
    static int addArrays(int[] dest, int d0, int[] src, int length) {
        long sum = 0;
        // dest words d0..d0+length-1 line up with src[0..length-1]. The carry is not passed above
        // d0.
        int offset = d0+length-1;
        length--;
        while (length >= 0) {
            sum = (dest[offset] & 0xffffffffL) + (src[length] & 0xffffffffL) + sum;
            dest[offset] = (int) sum;
            sum = sum >> 32;
            offset--;
            length--;
        }
        return (int)(sum & 0x1);
    }
    /**
     * Multiplies the first words of m by pre and adds the product into src, ending offset words
     * before its end. Returns the carry out word.
     */
    private static int mulSubRow(int[] src, int[] m, int offset, int words, int pre) {
        long mulSum = 0;
        long mulLong = pre & 0xffffffffL;
        int doffset = src.length - offset - 1;
        words--;
        while (words >= 0) {
            // (2^32-1)^2 plus two 32-bit words is at most 2^64-1, so the unsigned sum cannot
            // overflow.
            mulSum = (m[words] & 0xffffffffL) * mulLong + (src[doffset] & 0xffffffffL) + mulSum;
            src[doffset] = (int)mulSum;
            mulSum = mulSum >>> 32;
            doffset--;
            words--;
        }
        return (int)mulSum;
    }

    /** Unsigned division; returns the low 32 bits of the quotient.
     */
    private static long unsignedDivide(long a1, long a0) {
        // Both operands are halved to stay inside signed long range. An a0 of 1 would make the
        // divisor zero.
        assert (a0 != 1);
        long q = (a1>>>1)/(a0>>>1);
        long r = a1 - q*a0;
        while (r < 0) {
            r += a0;
            q -= 1;
        }
        while (r >= a0) {
            r -= a0;
            q++;
        }
        return (q & 0xffffffffL);
    }

    /**
     * Shifts the first words words left by one bit. The bit leaving value[0] is lost.
     */
    static void shiftLeftOne(int[] value, int words) {
        int high = words - 1;
        int low = 0;
        while (low < high) {
            value[low] = (value[low] << 1) | (value[low+1] >>> 31);
            low++;
        }
        value[words-1] = value[words-1]<<1;
    }

    /** Inverts every bit and then adds 1. */
    static void negateMagnitude( int[] rawMag, int offset, int rawLength ) {
        // Two's complement negation of the words ending at offset+rawLength, with the initial 1 as
        // carry.
        int depth = offset + rawLength;
        long sum = 0x1L;
        while (--rawLength >= 0) {
            depth -= 1;
            sum = (~rawMag[depth] & 0xffffffffL) + sum;
            rawMag[depth] = (int)sum;
            sum = sum >> 32 & 0x1;
        }
    }

    /** Squares the first xlen words of x into out, which is reused when it is large enough.
     */
    static int[] square(final int[] x, final int xlen, int[] out) {
        final int resultLength = xlen << 1;
        if (out == null || out.length < resultLength) {
            out = new int[resultLength];
        }

        int offset = 0;
        int carry = 0;
        long xi_long;
        // Squares of each word, stored shifted right by one bit
        for (int i = 0; i < xlen; i++) {
            xi_long = x[i] & 0xffffffffL;
            long m = xi_long*xi_long;
            out[offset++] = carry | (int)(m>>>33);
            out[offset++] = (int) (m>>>1);
            // The dropped low bit becomes the top bit of the next pair, so the whole array is the
            // squares shifted right by one bit.
            carry = (int) m << 31;
        }
        // Add each cross product x_i * x_j once

        int pass = 1;
        // Row k multiplies word xlen-1-k by every word above it. Its lowest product lands 2k+1
        // words up, which is pass.
        for (int xlen_fwd = xlen; xlen_fwd > 0; pass += 2) {
            int a0 = x[xlen_fwd-1];
            addWordWithCarry(out, pass-1, xlen_fwd, mulSubRow(out, x, pass, xlen_fwd-1, a0));
            xlen_fwd--;
        }
        // Doubling gives the full square
        shiftLeftOne(out, resultLength);

        // Restore the low bit dropped by the halving
        int carriage = out[resultLength-1];
        // The last bit dropped is the low bit of the lowest square, which equals the low bit of
        // x[xlen-1].
        out[resultLength-1] = carriage | (x[xlen-1]&0x1);
        return out;
    }

    /*
        Non-modular multiply; takes arrays with the most significant word first. The output array is used
        when it holds at least aLen+bLen words, otherwise a new one is made.
     */
    static int[] multiplyMagnitude(final int a[], final int aLen, final int b[], final int bLen, int[] out) {
        final int outLen = aLen + bLen;
        int outCursor = 0; // Cursor begins at the lsw
        int ai;
        int bi;
        ai = aLen - 1;
        bi = bLen - 1;
        if (out==null || out.length < outLen) {
            out = new int[outLen];
        }
        // Multiply the lsw of a by all words of b
        long raB;
        long raA = a[ai] & 0xffffffffL;
        // Multiply by ai, write out the final carry
        { long nextCarry = 0;
        // a[ai]*b[bi] lands at out[ai+bi+1] and a row's final carry at out[ai]. The first row
        // writes every word later rows read, so a reused out needs no clearing.
        outCursor = bi+1+ai;
            while (bi >= 0) {
                raB = (b[bi]&0xffffffffL);
                nextCarry = (raB * raA + nextCarry);
                out[outCursor] = (int) (nextCarry);
                nextCarry = nextCarry >>> 32;
                bi--;
                outCursor--;
            }
            out[ai] = (int) nextCarry;
            ai--;
        }
        // Add in the products of the remaining words of a
        while (ai >= 0) {
            int i = ai;
            bi = bLen - 1;
            outCursor = bi+1+ai;
            raA = (a[i]&0xffffffffL);
            long carry = 0;
            while (bi >= 0) {
                raB = (b[bi]&0xffffffffL);
                carry = raB * raA + (out[outCursor]&0xffffffffL) + carry;
                out[outCursor] = (int) (carry);
                carry = carry >>> 32;
                bi--;
                outCursor--;
            }
            out[ai] = (int) carry;
            ai--;
        }
        return out;
    }

    static int[] addMagnitude( int[] u, final int[] m ) {
        // Adds m into the low end of u; when the carry runs off the top a longer array is returned
        final int v = u.length - m.length;
        long carry = addArrays(u, v, m, m.length);
        int i = v-1;
        while (carry != 0) {
            if (i < 0) {
                int[] longer = new int[u.length + 1];
                System.arraycopy(u, 0, longer, 1, u.length);
                longer[0] = 1;
                u = longer;
                break;
            }
            long sum = carry + (u[i]&0xffffffffL);
            u[i] = (int)sum;
            carry = (sum >> 32) & 0x1;
            i--;
        }
        return u;
    }

    /**
     * Divides u by the normalized divisor v in place, leaving the remainder in the low words of u.
     */
    static void divideInPlace(final int[] u, final int[] v, final int v_len) {
        // The divisor must be normalized (top bit set) for the quotient estimate to hold.
        assert((v[0] & (1 << 31)) != 0);
        assert(v[v_len - 1] != 0);

        boolean qEstWillRunOver = false;
        long carry = 0;
        long qHat;

        // One step per word position of the quotient. The window starting at j_off moves one word
        // lower each step.
        int qSteps = u.length - v_len + 1;
        int j_off = 0;
        int v_off = 0;
        int a_off = -1;
        while (0 < qSteps--) {

            if (qEstWillRunOver) {
                long qhBits = (u[a_off]&0xffffffffL)<<32;
                int left = a_off + 1;
                qHat = qhBits | (u[left] & 0xffffffffL);
                // The estimate from the two top words over the divisor's top word is capped at one
                // word. For a normalized divisor it exceeds the true digit by at most 2, so at
                // most two add-backs follow.
                qHat = unsignedDivide(qHat, (v[v_off] & 0xffffffffL));
                if (qHat > 0xffffffffL) {
                    qHat = 0xffffffffL;
                }
                // Subtraction
                if (!subtractMultiple(u, j_off, v, v_len, qHat)) {
                    // The estimate was too large: add the divisor back
                    carry = (u[a_off] & 0xffffffffL) + addArrays(u, j_off, v, v_len);
                    u[a_off] = (int) carry;
                    // Bit 32 set means the first add-back wrapped back to non-negative. Otherwise
                    // the divisor is added once more.
                    if ((carry & 0x100000000L) == 0) {
                        carry = (u[a_off] & 0xffffffffL) + addArrays(u, j_off, v, v_len);
                        u[a_off] = (int) carry;
                    }
                }
                // A non-zero word left on top means the next window needs the two-word estimate.
                qEstWillRunOver = (u[left] != 0);
            } else {
                // With no word above, the digit can only be 0 or 1, since the divisor is
                // normalized. A single compare and subtract settles it.
                if (u[a_off + 1] != 0) {
                    carry = compareAt(u, j_off, v, v_len);
                    if (carry < 0) {
                        qEstWillRunOver = true;
                    } else {
                        subtractAtWithBorrow(u, j_off, v, v_len);
                        qEstWillRunOver =  (u[a_off + 1] != 0);
                    }
                }
            }
            a_off++;
            j_off++;
        }
    }

    /**
     * Subtracts q * b from t, aligned so that b's last word meets t[aOff + bLen - 1], including the
     * word above. Returns true when no borrow is left.
     */
    public static boolean subtractMultiple(int[] t, int aOff, int[] b, int bLen, long q) {
        aOff = aOff + bLen - 1; // aligned with b[bLen - 1]

        long borrow = 1;
        long sum = 0;
        while (--bLen >= 0) {
            sum = (b[bLen]&0xffffffffL)*q + sum;
            // Adds 2^32-1 minus the product word plus the incoming borrow bit, with 1 meaning no
            // borrow. For example, t=5, low=3: 2^32+2 leaves word 2 and bit 32 set.
            borrow = (t[aOff]&0xffffffffL) + 0xffffffffL - (sum & 0xffffffffL) + borrow;
            t[aOff] = (int)borrow; aOff--;
            borrow = ((borrow >> 32) & 0x1);
            sum = sum >>> 32;
        }
        // The word above takes the last product carry. true only when the whole subtraction stayed
        // non-negative.
        borrow = ((t[aOff]&0xffffffffL) + 0xffffffffL) - (sum & 0xffffffffL) + borrow;
        t[aOff] = (int)borrow;
        borrow = ((borrow >> 32) & 0x1);
        return (borrow == 1);
    }

    /**
     * Computes base^power mod modulo using Montgomery multiplication and a sliding window.
     */
    static int[] modPow(int[] base, int[] power, int[] modulo) {
        // Bring the base into Montgomery form
        int[] numberArr = Arrays.copyOf(base, base.length + modulo.length);
        // The copy puts modulo.length zero words below base, i.e. base*R. The remainder is base*R
        // mod modulo.
        divideInPlace(numberArr, modulo, modulo.length);
        int[] base2 = Arrays.copyOfRange(numberArr, base.length, numberArr.length);
        SecureWipe.wipe(numberArr);
        numberArr = base2;

        int[] tempArray = new int[numberArr.length*2];
        int[] accum = null;
        int[][] mReDiv = null;
        int acN = modulo.length - 1;
        // Montgomery constant: -1 / modulo mod 2^32
        int em0  = -BigIntMath.inverseWord(modulo[acN]);
        // em0 needs the lowest word of modulo to be odd for inverseWord.
        int resultLength = modulo.length;
        int bigLength = 0;
        int digit;
        int width = 0;
        int subSquare = 0;
        int pos;

        // The window width grows with the bit length of the exponent
        bigLength = power.length<<5;
        // The bit count includes leading zero words. For example, a 32-word exponent exceeds 673
        // and gets width 5.
        if (bigLength > 7) {
            final int[] roundThresholds = {3, 10, 30, 84, 224};
            width = 1;
            for (int i = 0; i < roundThresholds.length; i++) {
                if (bigLength > (roundThresholds[i]<<3)+1) {
                    width = i + 2;
                }
            }
        }

        bigLength--;
        pos = bigLength;
        // The table holds odd powers 3 .. 2^width-1, with power 1 being numberArr. Width 5 gives
        // 15 entries. mask has one bit per entry.
        final int tableSize = ((1 << width) >> 1) - 1;
        final int mask = (1 << tableSize) - 1;
        if (width > 1) {
            // Find which odd powers of the base the windows will need
            while (pos > 0) {
                digit = extractWindow(pos, width, power);
                if (digit > 2) {
                    // Bit k-1 marks entry k-1, which holds power 2k+1 of the base.
                    subSquare = subSquare | (1 << (((digit-1)>>1) - 1));
                    if (subSquare == mask)
                        break;
                    pos -= (32 - Integer.numberOfLeadingZeros(digit));
                }
                else {
                    pos--;
                }
            }
        }

        if (subSquare != 0) {
            mReDiv = new int[tableSize][];
            // The base squared steps from one odd power to the next.
            tempArray = square(numberArr, resultLength, tempArray);
            tempArray = montgomeryReduce(tempArray, modulo, em0);
            int[] sqTally = Arrays.copyOf(tempArray, resultLength);
            int[] rInMont = (int[])numberArr.clone();
            int off = 0;
            while (subSquare != 0) {
                if (off >= mReDiv.length) {
                    break;
                }
                tempArray = multiplyMagnitude(rInMont, resultLength, sqTally, resultLength, tempArray);
                tempArray = montgomeryReduce(tempArray, modulo, em0);
                System.arraycopy(tempArray, 0, rInMont, 0, resultLength);
                if ((subSquare & 0x1) != 0) {
                    // The last needed entry can keep rInMont itself, since no later step
                    // overwrites it.
                    mReDiv[off] = (subSquare != 1) ? (int[])rInMont.clone() : rInMont;
                }
                subSquare = subSquare >> 1;
                off++;
            }
            SecureWipe.wipe(sqTally);
        }
        pos = bigLength;
        while (pos >= 0) {
            digit = extractWindow(pos, width, power);
            final int k;
            if (digit == 0) {
                k = -1;
            } else {
                k = (digit - 1) >> 1;
            }
            // Bits the window consumes after trailing-zero removal. A zero digit consumes one bit.
            int digitBits = 1;
            while ((digit >>= 1) != 0) {
                digitBits++;
            }
            pos = pos - digitBits;
            // Until the first set bit accum stays null, so squaring a one is skipped.
            if (accum != null) {
                while (digitBits > 0) {
                    tempArray = square(accum, resultLength, tempArray);
                    tempArray = montgomeryReduce(tempArray, modulo, em0);
                    System.arraycopy(tempArray, 0, accum, 0, resultLength);
                    digitBits--;
                }
            }
            if (k < 0) {
                continue;
            }
            assert( k==0 || mReDiv!=null );
            int[] redivide = (k > 0 ? mReDiv[k - 1] : numberArr);
            if (accum == null) {
                accum = new int[resultLength];
                System.arraycopy(redivide, 0, accum, 0, resultLength);
                continue;
            }
            tempArray = multiplyMagnitude(accum, resultLength, redivide, resultLength, tempArray);
            tempArray = montgomeryReduce(tempArray, modulo, em0);
            System.arraycopy(tempArray, 0, accum, 0, resultLength);
        }
        if (mReDiv != null) {
            for (int[] m:mReDiv) {
                SecureWipe.wipe(m);
            }
        }
        // A zero exponent returns 1, unreduced.
        if (accum == null) {
            accum = new int[resultLength];
            accum[accum.length-1] = 1;
        } else {
            // Convert the result out of Montgomery form
            Arrays.fill(tempArray, 0, 2*resultLength, 0);
            System.arraycopy(accum, 0, tempArray, resultLength, resultLength);
            // Reducing accum with zero high words divides by R and takes it out of Montgomery
            // form.
            tempArray = montgomeryReduce(tempArray, modulo, em0);
            System.arraycopy(tempArray, 0, accum, 0, resultLength);
        }
        return accum;
    }

    /** Compares a from a_off with b as unsigned numbers of b_len words. */
    static int compareAt(int[] a, int a_off, int[] b, int b_len) {
        for (int i = 0; i < b_len; i++) {
            long na = a[a_off] & 0xffffffffL;
            long nb = b[i] & 0xffffffffL;
            if (na < nb) {
                return -1;
            }
            if (na > nb) {
                return +1;
            }
            a_off++;
        }
        return 0;
    }

    /** Montgomery reduction of n in place; the result is left in the high words of n. */
    private static int[] montgomeryReduce(final int n[], final int[] modulo, final int em0) {
        final int tLen = n.length;
        final int mLen = modulo.length;

        int mi = mLen;
        long carry = 0;
        int i = 0;
        // Each pass adds a multiple of modulo that clears one more low word. After mLen passes the
        // result sits in the high words.
        do {
            // Multiplier that clears the current low word
            int numCarries = n[tLen - 1 - i];
            numCarries *= em0;
            carry += addWordWithCarry(n, i, mLen, mulSubRow(n, modulo, i, mLen, numCarries));
            i++;
        } while (--mi > 0);

        // Subtract the modulus while a carry is left over the top
        while (carry > 0) {
            // subtractAtWithBorrow returns -1 on borrow, so each subtraction cancels one carry.
            carry += subtractAtWithBorrow(n, 0, modulo, mLen);
        }

        // The final compare leaves a result below modulo.
        while (compareAt(n, 0, modulo, mLen) >= 0) {
            subtractAtWithBorrow(n, 0, modulo, mLen);
        }
        return n;
    }

    static int subtractAtWithBorrow(int[] n, int n_o, final int[] m, int m_len) {
        long checksum = 0;
        int n_ptr = n_o + m_len-1;
        m_len--;
        while (m_len >= 0) {
            // The high half carries the borrow of the previous word
            checksum = (checksum >> 32) + ((n[n_ptr] & 0xffffffffL) - (m[m_len] & 0xffffffffL));
            n[n_ptr] = (int) checksum;
            n_ptr--;
            m_len--;
        }
        return (int)(checksum >> 32);
    }
}
