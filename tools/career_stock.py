#!/usr/bin/env python3
"""Writes src/main/resources/career_stock.binary, the career stages hd reads.

Plaintext (big-endian ints, as DataInputStream reads them): a version int, the stage count, and
per stage its id (a CareerLocation index) and level count, then per level the StreamRecord
fields: id, stage id, race distance, opponent truck (an index in trucks.bin), tuning value
count and values, body colour, target colour. The file holds it in the chunked form
XorCryptInputStream takes, under the key hd names.
"""
import os
import struct

KEY = b"betaKeyCareerCry2"
DISTANCES = [400, 400, 800, 800, 1600]
# Per location (its CareerLocation id, which is also the truck level raced there), the opponent
# trucks of its five levels, weakest first.
STAGES = [
    (1, [0, 1, 2, 3, 4]),
    (2, [3, 4, 5, 6, 7]),
    (3, [6, 7, 10, 11, 12]),
    (4, [11, 12, 14, 15, 17]),
    (6, [15, 17, 18, 19, 20]),
    (7, [19, 20, 21, 22, 23]),
    (9, [22, 23, 24, 25, 26]),
    (10, [26, 27, 28, 29, 30]),
]
COLOURS = [0xFFCC2020, 0xFF2060CC, 0xFF20A040, 0xFFE0C020, 0xFF808080]


def plaintext():
    out = struct.pack(">ii", 1, len(STAGES))
    for stage, trucks in STAGES:
        out += struct.pack(">ii", stage, len(trucks))
        for n, truck in enumerate(trucks):
            # Level ids are the stage id times 100 plus the level's number from 1.
            out += struct.pack(">iiiii", stage * 100 + n + 1, stage, DISTANCES[n], truck, 0)
            out += struct.pack(">ii", COLOURS[n] - (1 << 32), -1)
    return out


def chain(data):
    # Each byte xored with the previous output byte, the first with the key's first byte.
    out, prev = bytearray(), KEY[0]
    for b in data:
        prev ^= b
        out.append(prev)
    return out


def encode(data):
    # Chunks of at most ten key lengths of data, each followed by the key, as the reader's
    # buffer (eleven key lengths) allows.
    out = bytearray()
    size = len(KEY) * 10
    for i in range(0, len(data), size):
        raw = chain(bytes(reversed(chain(data[i:i + size] + KEY))))
        out += struct.pack(">H", len(raw)) + raw
    return out


if __name__ == "__main__":
    path = os.path.join(os.path.dirname(__file__), "..", "src", "main", "resources", "career_stock.binary")
    with open(path, "wb") as f:
        f.write(encode(plaintext()))
