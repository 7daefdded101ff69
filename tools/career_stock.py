#!/usr/bin/env python3
"""Writes src/main/resources/career_stock.binary, the career stages hd reads (run it after
trucks.txt changes).

Plaintext (big-endian ints, as DataInputStream reads them): a version int, the stage count, and
per stage its id (a CareerLocation index) and level count, then per level the StreamRecord
fields: id, stage id, race distance, opponent truck (an index in trucks.bin), the count and
values of its tune (Profile.setValues), body colour, target colour. The file holds it in the chunked form
XorCryptInputStream takes, under the key hd names.
"""
import os
import struct

KEY = b"betaKeyCareerCry2"
DISTANCES = [400, 400, 800, 800, 1600]
# Per location (its CareerLocation id) the opponent trucks of its five levels, weakest first, as
# indexes in trucks.txt: trucks of the location's level, from unlock level id - 1.
STAGES = [
    (1, [0, 1, 2, 16, 17]),
    (2, [3, 4, 5, 6, 7]),
    (3, [8, 9, 11, 10, 12]),
    (4, [14, 13, 15, 18, 19]),
    (6, [21, 22, 23, 25, 24]),
    (7, [27, 26, 28, 29, 30]),
    (9, [31, 32, 33, 34, 35]),
    (10, [32, 33, 34, 35, 36]),
]
COLOURS = [0xFFCC2020, 0xFF2060CC, 0xFF20A040, 0xFFE0C020, 0xFF808080]


def tunes():
    # Each truck's stock tune from trucks.txt: final drive, then its gear ratios, in thousandths.
    out = []
    for line in open(os.path.join(os.path.dirname(__file__), "trucks.txt")):
        line = line.strip()
        if line and not line.startswith("#") and line != "group":
            c = [x.strip() for x in line.split("|")]
            out.append([round(float(x) * 1000) for x in [c[6]] + c[7].split()])
    return out


def plaintext():
    tune = tunes()
    out = struct.pack(">ii", 1, len(STAGES))
    for stage, trucks in STAGES:
        out += struct.pack(">ii", stage, len(trucks))
        for n, truck in enumerate(trucks):
            # Level ids are the stage id times 100 plus the level's number from 1.
            out += struct.pack(">iiiii", stage * 100 + n + 1, stage, DISTANCES[n], truck, len(tune[truck]))
            out += struct.pack(">%di" % len(tune[truck]), *tune[truck])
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
