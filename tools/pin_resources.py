#!/usr/bin/env python3
"""Build step: pins every resource that res/ defines and R.java names to R.java's id.

Writes <out>/values/public.xml and <out>/values/ids.xml, which aapt reads as a second -S folder.
Usage: pin_resources.py R.java res_dir out_dir
"""
import os
import re
import sys
import xml.etree.ElementTree as ET

r_java, res_dir, out_dir = sys.argv[1:4]

ids = {}
kind = None
for line in open(r_java, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r"\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+);", line)
    if m and kind != "styleable":
        ids[(kind, m.group(1))] = m.group(2)

defined = set()
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style", "bool": "bool",
              "integer": "integer", "string-array": "array", "integer-array": "array", "array": "array",
              "attr": "attr", "drawable": "drawable"}
for folder in os.listdir(res_dir):
    base = folder.split("-")[0]
    path = os.path.join(res_dir, folder)
    for name in os.listdir(path):
        if base != "values":
            defined.add((base, os.path.splitext(name.split(".9.")[0])[0]))
            continue
        for el in ET.parse(os.path.join(path, name)).getroot().iter():
            if el.tag == "item" and el.get("type"):
                defined.add((el.get("type"), el.get("name")))
            elif el.tag in VALUE_TAGS and el.get("name"):
                defined.add((VALUE_TAGS[el.tag], el.get("name").split(":")[-1]))

os.makedirs(os.path.join(out_dir, "values"), exist_ok=True)
with open(os.path.join(out_dir, "values", "public.xml"), "w", encoding="utf-8") as f:
    f.write("<resources>\n")
    for (t, n), v in sorted(ids.items()):
        if t == "id" or (t, n) in defined:
            f.write('    <public type="%s" name="%s" id="%s"/>\n' % (t, n, v))
    f.write("</resources>\n")
with open(os.path.join(out_dir, "values", "ids.xml"), "w", encoding="utf-8") as f:
    f.write("<resources>\n")
    for (t, n) in sorted(ids):
        if t == "id":
            f.write('    <item type="id" name="%s"/>\n' % n)
    f.write("</resources>\n")
