#!/usr/bin/env python3
"""Keeps the first commit's resource ids: reads the checked-in R.java and writes
target/generated-res/values/public.xml (a <public> line for each constant whose resource
exists in src/main/res) and ids.xml (every R.id constant), for aapt to honour."""
import os, re, sys
import xml.etree.ElementTree as ET

R_JAVA = 'src/main/java/zqc/zju/zuiyoung/R.java'
RES = 'src/main/res'
OUT = 'target/generated-res/values'
FILE_TYPES = ('anim', 'drawable', 'layout', 'menu', 'raw', 'xml', 'color')
VALUE_TAGS = {'string': 'string', 'string-array': 'array', 'integer-array': 'array', 'array': 'array',
              'style': 'style', 'attr': 'attr', 'color': 'color', 'dimen': 'dimen', 'bool': 'bool',
              'integer': 'integer'}

def constants():
    consts, kind = [], None
    for line in open(R_JAVA, encoding='utf-8'):
        m = re.search(r'static final class (\w+)', line)
        if m:
            kind = m.group(1)
        m = re.search(r'static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+)', line)
        if m and kind != 'styleable':
            consts.append((kind, m.group(1), m.group(2)))
    return consts

def existing():
    found = {}  # (type, R name) -> resource name
    for d in os.listdir(RES):
        kind = d.split('-')[0]
        path = os.path.join(RES, d)
        if kind in FILE_TYPES:
            for f in os.listdir(path):
                name = f.split('.')[0]
                found[(kind, name)] = name
        elif kind == 'values':
            for f in os.listdir(path):
                for el in ET.parse(os.path.join(path, f)).getroot().iter():
                    kind2 = VALUE_TAGS.get(el.tag)
                    if el.tag == 'item' and el.get('type'):
                        kind2 = el.get('type')
                    if kind2 and el.get('name') and not el.get('name').startswith('android:'):
                        found[(kind2, el.get('name').replace('.', '_'))] = el.get('name')
    return found

def main():
    os.makedirs(OUT, exist_ok=True)
    found = existing()
    public, ids = [], []
    for kind, name, value in constants():
        if kind == 'id':
            ids.append('\t<item type="id" name="%s"/>' % name)
            found[(kind, name)] = name
        if (kind, name) in found:
            public.append('\t<public type="%s" name="%s" id="%s"/>' % (kind, found[(kind, name)], value))
    for fname, lines in (('public.xml', public), ('ids.xml', ids)):
        with open(os.path.join(OUT, fname), 'w', encoding='utf-8') as out:
            out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s\n</resources>\n' % '\n'.join(lines))
    print('pin-ids: %d public ids, %d ids' % (len(public), len(ids)))

if __name__ == '__main__':
    sys.exit(main())
