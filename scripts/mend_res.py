#!/usr/bin/env python3
"""Mends the libraries' res/ folders (arguments) where Debian's aapt v1 rejects them."""
import os, re, shutil, sys

for res in sys.argv[1:]:
    for folder in os.listdir(res):
        # Folders for API 31 and newer need framework resources that aapt v1 lacks.
        m = re.search(r'-v(\d+)', folder)
        if m and int(m.group(1)) >= 31:
            shutil.rmtree(os.path.join(res, folder))
    macros = {}
    for root, _, files in os.walk(res):
        for name in files:
            path = os.path.join(root, name)
            if not name.endswith('.xml'):
                continue
            text = open(path, encoding='utf-8').read()
            for key, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text):
                macros[key] = value
    for root, _, files in os.walk(res):
        for name in files:
            path = os.path.join(root, name)
            if not name.endswith('.xml'):
                continue
            text = original = open(path, encoding='utf-8').read()
            if os.path.basename(root).startswith('values'):
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
                text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
                text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1">\2</item>', text)
                # core reads the index of ColorStateListItem's lStar, which aapt v1 does not know.
                text = text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
            else:
                text = text.replace('"@id/', '"@+id/')
            text = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], text)
            if text != original:
                open(path, 'w', encoding='utf-8').write(text)
