{
  "img": "http://lockers.example/selfpromo/locker_one.png::http://lockers.example/selfpromo/locker_two.png",
  "url": "com.example.locker.one::com.example.locker.two"
}
