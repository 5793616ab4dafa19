#!/usr/bin/env python3
"""Copies src/main/res to target/res and pins every resource it defines to the id that the
committed com/czt/phone/quarador/R.java gives it (values/public.xml), so that aapt's table and
the committed R classes agree. Every R.id entry is declared (values/ids.xml) and pinned too.

usage: pin_ids.py RES_DIR R_JAVA OUT_DIR
"""
import os, re, shutil, sys
import xml.etree.ElementTree as ET
from collections import Counter

VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
              "array": "array", "string-array": "array", "integer-array": "array",
              "attr": "attr", "bool": "bool", "integer": "integer", "plurals": "plurals"}


def read_r(path):
    table, cls = {}, None
    for line in open(path, encoding="utf-8"):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            cls = table.setdefault(m.group(1), {})
            continue
        m = re.match(r"\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);", line)
        if m and cls is not None:
            cls[m.group(1)] = int(m.group(2), 0)
    # keep only the entries whose type byte is the one their class mostly has
    for name, entries in table.items():
        if entries:
            byte = Counter(v >> 16 for v in entries.values()).most_common(1)[0][0]
            table[name] = {k: v for k, v in entries.items() if v >> 16 == byte}
    return table


def defined(res):
    found = {}
    for folder in sorted(os.listdir(res)):
        kind = folder.split("-")[0]
        for name in sorted(os.listdir(os.path.join(res, folder))):
            path = os.path.join(res, folder, name)
            if kind != "values":
                found[(kind, name.split(".")[0])] = name.split(".")[0]
                continue
            for el in ET.parse(path).getroot().iter():
                kind2 = el.get("type") if el.tag == "item" else VALUE_TAGS.get(el.tag)
                if kind2 and el.get("name") and not el.get("name").startswith("android:"):
                    found[(kind2, el.get("name").replace(".", "_"))] = el.get("name")
    return found


def main(res, r_java, out):
    r = read_r(r_java)
    if os.path.exists(out):
        shutil.rmtree(out)
    shutil.copytree(res, out)
    os.makedirs(os.path.join(out, "values"), exist_ok=True)
    ids = sorted(r.get("id", {}))
    with open(os.path.join(out, "values", "ids.xml"), "w", encoding="utf-8") as f:
        f.write("<resources>\n" + "".join('  <item type="id" name="%s"/>\n' % n for n in ids) + "</resources>\n")
    names = defined(res)
    names.update({("id", n): n for n in ids})
    lines = []
    for (kind, name), real in sorted(names.items()):
        value = r.get(kind, {}).get(name)
        if value is not None:
            lines.append('  <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, real, value))
    with open(os.path.join(out, "values", "public.xml"), "w", encoding="utf-8") as f:
        f.write("<resources>\n" + "".join(lines) + "</resources>\n")


if __name__ == "__main__":
    main(*sys.argv[1:4])
