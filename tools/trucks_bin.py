#!/usr/bin/env python3
"""Writes src/main/resources/truck_models/trucks.bin from trucks.txt (run from the repo root).

Layout: 5 groups, each a signed-byte count and that many TruckSpec records, in the field order
TruckSpec(DataInputStream) reads. Every truck gets the same kind of part list: 7 units x 6 tiers
x 3 variants (A cheap and sturdy ... C strong and fragile), priced from the truck's price. The
engine's parts come fourth, so that part 55, the free part the tutorial fits (TutorialState) and
test drives of trucks 33 and 36 get (dy), is engine part 001."""
import struct, os

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = 'src/main/resources/truck_models/trucks.bin'
# sprite anchors (x, y in half pixels): rear wheels, front wheels, flames, driver, nitro
ANCHORS = [(40, 24), (64, 24), (220, 24), (244, 24), (4, 70), (16, 70), (160, 90), (100, 60)]

def pt(p): return struct.pack('>hh', *p)
def f(x): return struct.pack('>f', x)

def params(u, t, v):
    c = 1 + t + 3 * v                                   # breakdown chance
    return {0: (2 + t + 2 * v, 0, c, 0),                # torque %
            1: (1 + t + v, 0, c, 0),                    # torque %
            2: (-(10 + 5 * t + 10 * v), c, 0, 0),       # shift time ms
            3: (5 + 2 * t + 3 * v, 100 * (t + 1) + 100 * v, c, 1 + (t + v) // 3),  # nitro
            4: (-(1 + t // 2 + v), c, 0, 0),            # mass %
            5: (2 + t + 2 * v, c, 0, 0),                # grip %
            6: ((1 + t + v) // 2, -((1 + t + v) // 3), c, 0)}[u]

def parts(price):
    out = b''
    for u in (1, 2, 3, 0, 4, 5, 6):
        for t in range(6):
            for v in range(3):
                cost = max(50, price * (t + 1) * (2 + v) // 400 // 10 * 10)
                out += struct.pack('>hbbi', u * 100 + t * 10 + v, u, t + 1, cost)
                out += struct.pack('>hhhh', *params(u, t, v))
    return struct.pack('>h', 7 * 6 * 3) + out

def truck(tier, c):
    gears = [float(x) for x in c[7].split()]
    curve = [tuple(int(n) for n in x.split(':')) for x in c[8].split()]
    b = struct.pack('>H', len(c[0])) + c[0].encode() + struct.pack('>H', len(c[1])) + c[1].encode()
    b += pt((0, 0)) + pt(ANCHORS[5])
    b += struct.pack('>hihh', int(c[2]), int(c[3]), int(c[4]), int(c[5])) + f(float(c[6]))
    b += struct.pack('>b', len(gears)) + b''.join(f(g) for g in gears)
    b += struct.pack('>b', len(curve)) + b''.join(pt(p) for p in curve)
    b += f(1.0) + f(float(c[9])) + f(float(c[10])) + f(0.5) + f(0.0)
    b += pt(ANCHORS[0]) + pt(ANCHORS[1]) + struct.pack('>b', int(c[11])) + pt(ANCHORS[2]) + pt(ANCHORS[3])
    b += struct.pack('>II', int(c[13], 16), int(c[12], 16))   # disk tint, body tint
    b += struct.pack('>bbbb', 0 if c[14] == '1' else 1, 0, 0, 0)
    b += pt((0, 0)) + pt(ANCHORS[7]) + struct.pack('>iii', 0, 0, 0)
    b += parts(int(c[3]))
    b += struct.pack('>b', int(c[15])) + pt(ANCHORS[4]) + struct.pack('>b', tier) + pt((0, 0)) + pt(ANCHORS[6])
    return b

groups, tier = [], 0
for line in open(os.path.join(HERE, 'trucks.txt')):
    line = line.strip()
    if not line or line.startswith('#'): continue
    if line == 'group': groups.append([]); continue
    groups[-1].append(truck(tier, [x.strip() for x in line.split('|')])); tier += 1
with open(OUT, 'wb') as out:
    for g in groups: out.write(struct.pack('>b', len(g)) + b''.join(g))
print(tier, 'trucks written to', OUT)
