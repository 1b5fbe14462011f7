#!/usr/bin/env python3
"""Resolves the Android libraries (AARs and what they need) the way Gradle does, highest version wins,
and prints them as one flat list of <dependency> entries, each with its real type and no transitive
dependencies, for the block between the FLAT-DEPENDENCIES markers in pom.xml.
Maven alone can't: Google's POMs name AARs without their type, so Maven asks for jars that don't exist.
Usage: python3 build/flatten-deps.py build/android-deps.txt  (one group:artifact:version a line; '!' forces a version)"""
import os, re, subprocess, sys, tempfile, xml.etree.ElementTree as ET

REPO = os.path.expanduser('~/.m2/repository')
NS = '{http://maven.apache.org/POM/4.0.0}'

def path(g, a, v, ext):
    return os.path.join(REPO, *g.split('.'), a, v, f'{a}-{v}.{ext}')

def fetch(gavs):
    """Downloads the POMs of gavs with one Maven run."""
    missing = [x for x in gavs if not os.path.exists(path(*x, 'pom'))]
    if not missing:
        return
    deps = ''.join(f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>pom</type>'
                   '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>'
                   for g, a, v in missing)
    with tempfile.TemporaryDirectory() as d:
        open(os.path.join(d, 'pom.xml'), 'w').write(
            '<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion><groupId>t</groupId>'
            f'<artifactId>t</artifactId><version>1</version><dependencies>{deps}</dependencies></project>')
        subprocess.run(['mvn', '-q', '-B', 'dependency:resolve', '-f', os.path.join(d, 'pom.xml')], check=False,
                       stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)

def text(e, tag):
    x = e.find(NS + tag)
    return x.text.strip() if x is not None and x.text else None

def read(g, a, v):
    root = ET.parse(path(g, a, v, 'pom')).getroot()
    props = {'project.version': v, 'version': v, 'project.groupId': g}
    pr = root.find(NS + 'properties')
    if pr is not None:
        for p in pr:
            props[p.tag.replace(NS, '')] = (p.text or '').strip()
    sub = lambda s: re.sub(r'\$\{([^}]+)\}', lambda m: props.get(m.group(1), m.group(0)), s) if s else s
    deps = []
    ds = root.find(NS + 'dependencies')
    for d in (ds if ds is not None else []):
        if text(d, 'scope') in ('test', 'provided', 'system') or text(d, 'optional') == 'true':
            continue
        dv = sub(text(d, 'version')) or ''
        dv = dv.strip('[]').split(',')[0]
        deps.append((sub(text(d, 'groupId')), text(d, 'artifactId'), dv))
    return text(root, 'packaging') or 'jar', deps

def key(v):
    return [(int(p), '') if p.isdigit() else (-1, p) for p in re.split(r'[.\-]', v)]

def main():
    forced, best = {}, {}
    for line in open(sys.argv[1]):
        line = line.split('#')[0].strip()
        if not line:
            continue
        force = line.startswith('!')
        g, a, v = line.lstrip('!').split(':')
        best[(g, a)] = v
        if force:
            forced[(g, a)] = v
    done, packaging = set(), {}
    while True:
        todo = [(g, a, v) for (g, a), v in best.items() if (g, a, v) not in done]
        if not todo:
            break
        fetch(todo)
        for g, a, v in todo:
            done.add((g, a, v))
            if not os.path.exists(path(g, a, v, 'pom')):
                print(f'<!-- no POM for {g}:{a}:{v} -->', file=sys.stderr)
                continue
            packaging[(g, a, v)], deps = read(g, a, v)
            for dg, da, dv in deps:
                if not dv:
                    continue
                k = (dg, da)
                if k in forced:
                    continue
                if k not in best or key(dv) > key(best[k]):
                    best[k] = dv
    for (g, a), v in sorted(best.items()):
        if (g, a, v) not in packaging:
            continue  # not on Maven Central (reported above): nothing to depend on
        t = packaging.get((g, a, v), 'jar')
        t = 'aar' if t == 'aar' else 'jar'
        print(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
              + (f'<type>aar</type>' if t == 'aar' else '')
              + '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>')

main()
